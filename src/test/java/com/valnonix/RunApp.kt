/*
 * Headless driver that starts the launcher and replays the space-separated keys from the keys
 * property. After each key it prints the activity, its visible texts, the focused view, any
 * dialog, the dashboard section, the player state and any new toast. settle builds each activity
 * the app starts, so the run carries on across screens.
 */
package com.valnonix

import android.app.Activity
import android.os.Looper
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.nio.ppsnio.player.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The host's part of a run (stubs/run.sh): starts the app, presses the keys in -Dkeys, prints the screen. */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    /**
     * D-pad codes mapped to the focus directions used by the manual focus move in press.
     */
    private val directions = mapOf(KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT,
        KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN)
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var controller: ActivityController<out Activity>
    private var toast: Toast? = null

    @Test
    fun run() {
        controller = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        settle()
        show("start")
        for (key in System.getProperty("keys", "").split(" ").filter { it.isNotEmpty() }) {
            // WAIT moves the clock 10 s, long enough for the dashboard player to start. BACK maps
            // to the back key, and any other word, e.g. LEFT, maps to KEYCODE_DPAD_LEFT.
            if (key == "WAIT") looper.idleFor(Duration.ofSeconds(10)) else press(KeyEvent.keyCodeFromString(if (key == "BACK") "KEYCODE_BACK" else "KEYCODE_DPAD_$key"))
            settle()
            show(key)
        }
    }

    /** Lets answers arrive on the main looper and runs each activity that the app starts. */
    private fun settle() {
        // Up to 60 rounds of 25 ms of real sleep plus 5 ms of looper time, about 1.5 s in all, so
        // answers from other threads can arrive.
        repeat(60) {
            Thread.sleep(25)
            looper.idleFor(Duration.ofMillis(5))
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return@repeat
            // The old activity is paused and stopped, and destroyed only if it called finish.
            controller.pause().stop().also { if (it.get().isFinishing) it.destroy() }
            @Suppress("UNCHECKED_CAST")
            controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        }
    }

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun press(code: Int) {
        // An open dialog takes keys ahead of the activity.
        val target: Window.Callback = dialog() ?: controller.get()
        val window = dialog()?.window ?: controller.get().window
        val handled = target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        val direction = directions[code]
        // When no view took an arrow key, focus moves by hand to the next focusable view in that
        // direction.
        if (!handled && direction != null) {
            FocusFinder.getInstance().findNextFocus(window.decorView as ViewGroup, window.currentFocus, direction)?.requestFocus()
        }
    }

    /**
     * Collects the non-empty texts of shown TextViews, depth-first in child order; hidden subtrees
     * are skipped.
     */
    private fun texts(view: View): List<CharSequence> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(step: String) {
        val activity = controller.get()
        val focus = (dialog()?.window ?: activity.window).currentFocus
        println("== after $step: ${activity.javaClass.simpleName}\n   texts: ${texts(activity.window.decorView)}\n   focus: " +
            focus?.let { runCatching { activity.resources.getResourceEntryName(it.id) }.getOrDefault(it.javaClass.simpleName) })
        dialog()?.let { println("   dialog: ${texts(it.window!!.decorView)}") }
        (activity as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.browseFrameLayout)?.let { println("   section: ${it.javaClass.simpleName}") }
        activity.findViewById<ViewGroup>(R.id.bluePlayerView)?.let { println("   player: ${if (it.childCount > 0) "up" else "not started"}") }
        // Each toast is printed once; the last one printed is remembered and compared by identity.
        ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("   toast: ${ShadowToast.getTextOfLatestToast()}") }
    }
}
