package com.valnonix

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds, for at most 5 s; answers from other threads come on it. */
fun waitFor(done: () -> Boolean) = repeat(250) { if (!done()) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
