/*
 * Robolectric checks of DashboardActivity covering the opening section, menu open and close,
 * section switching, logout, the back-key chain, the delayed player and the EPG refresh on resume.
 * Keys go straight to the activity, and the main looper is advanced by hand afterwards so that
 * posted work settles.
 */
package com.valnonix.dashboard

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nio.ppsnio.player.R
import com.purple.purplesdk.sdkcore.PurpleSDK
import com.valnonix.LauncherActivity
import com.valnonix.waitFor
import com.valnonix.dashboard.home.HomeFragment
import com.valnonix.dashboard.livetv.LiveTVFragment
import common.PrefKeys
import common.PreferenceStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import utils.AppConfig
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private val server = MockWebServer()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After
    fun stopServer() = server.shutdown()

    /**
     * idle runs what setup posted, so the first section is in place before any assert.
     */
    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { looper.idle() }

    private fun DashboardActivity.press(keyCode: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        // 200 ms of looper time lets delayed menu work and fragment swaps finish.
        looper.idleFor(Duration.ofMillis(200))
    }

    private fun DashboardActivity.section() = supportFragmentManager.findFragmentById(R.id.browseFrameLayout)

    private fun <T : View> DashboardActivity.view(id: Int) = findViewById<T>(id)

    @Test
    fun opensOnHomeWithCollapsedMenu() {
        val activity = open()
        assertTrue(activity.section() is HomeFragment)
        // 12 is the menu id that HomeFragment passes to SectionFragment.
        assertEquals(12, activity.binding.leftMenu.currentSelected)
        assertTrue(activity.view<View>(R.id.cllHome).isSelected)
        assertFalse(activity.binding.leftMenu.leftMenusShown)
        // The read defaults to true, so the assert proves the dashboard wrote false.
        assertFalse(PreferenceStore.prefs.getBoolean(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, true))
    }

    @Test
    fun dpadLeftOpensTheMenuAndRightClosesIt() {
        // The logo URL points at the server, so loading the menu header image shows up as a
        // request.
        AppConfig.getInstance().logo = server.url("/logo.png").toString()
        val activity = open()
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(View.VISIBLE, activity.binding.transView.visibility)
        assertEquals("Home", activity.view<TextView>(R.id.txtHomeMenuLabel).text)
        assertTrue(activity.view<View>(R.id.cllHome).isFocused)
        // The logo request must reach the server within 5 s of the menu opening.
        assertEquals("/logo.png", server.takeRequest(5, TimeUnit.SECONDS)?.path)

        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertFalse(activity.binding.leftMenu.leftMenusShown)
        assertEquals(View.GONE, activity.binding.transView.visibility)
        // Labels are emptied when the menu collapses, and focus returns to the section's frame.
        assertEquals("", activity.view<TextView>(R.id.txtHomeMenuLabel).text.toString())
        assertTrue(activity.binding.browseFrame.isFocused)

        // A LEFT key-down with no key-up, followed by a full RIGHT press, must still leave the
        // labels empty.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("", activity.view<TextView>(R.id.txtHomeMenuLabel).text.toString())
    }

    @Test
    fun menuRowsSwitchSections() {
        val activity = open()
        val home = activity.section()
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        // Clicking the row of the section already shown closes the menu and keeps the same
        // fragment instance.
        activity.view<View>(R.id.cllHome).performClick()
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(activity.binding.leftMenu.leftMenusShown)
        assertTrue(activity.section() === home)

        activity.view<View>(R.id.cllLiveTV).performClick()
        looper.idleFor(Duration.ofMillis(200))
        assertTrue(activity.section() is LiveTVFragment)
        assertTrue(activity.view<View>(R.id.cllLiveTV).isSelected)

        // 99 matches no section, so it brings only a toast.
        activity.onMenuItemSelected(99)
        looper.idleFor(Duration.ofMillis(200))
        assertEquals("Not implemented yet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutOpensTheLauncherInAClearedTask() {
        val activity = open()
        activity.view<View>(R.id.cllLogoutView).performClick()
        looper.idleFor(Duration.ofMillis(200))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Logout sends reuse false, so the launcher asks for a new device key.
        assertFalse(intent.getBooleanExtra(LauncherActivity.EXTRA_REUSE_DEVICE_KEY, true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backGoesToTheSectionThenTheMenuThenHomeThenTheExitDialog() {
        val activity = open()
        val home = activity.section()!!
        // Puts an entry on Home's own child back stack for the first back press to pop.
        home.childFragmentManager.beginTransaction().add(Fragment(), "detail").addToBackStack(null).commit()
        looper.idle()
        activity.press(KeyEvent.KEYCODE_BACK)
        // The section's child stack takes the first back press, and the menu stays closed.
        assertEquals(0, home.childFragmentManager.backStackEntryCount)
        assertFalse(activity.binding.leftMenu.leftMenusShown)

        activity.press(KeyEvent.KEYCODE_BACK)
        // With nothing left to pop, back opens the menu.
        assertTrue(activity.binding.leftMenu.leftMenusShown)
        activity.onMenuItemSelected(13)
        looper.idleFor(Duration.ofMillis(200))
        activity.press(KeyEvent.KEYCODE_DPAD_LEFT)
        // On another section, LEFT opens the menu, and back then returns to Home.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.section() is HomeFragment)

        // Two more back presses on Home bring up the exit dialog.
        activity.press(KeyEvent.KEYCODE_BACK)
        activity.press(KeyEvent.KEYCODE_BACK)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you want to exit the app?", shadowOf(dialog).message)
        // The negative button dismisses the dialog and leaves the activity running.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        looper.idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun playerStartsTenSecondsAfterResumeAndStopReleasesIt() {
        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val playerView = controller.get().binding.bluePlayerView
        // At 9 s after resume the player holder is still empty; the tenth second adds a TextView
        // reading Ad.
        looper.idleFor(Duration.ofSeconds(9))
        assertEquals(0, playerView.childCount)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("Ad", (playerView.getChildAt(0) as TextView).text)
        controller.pause().stop()
        assertEquals(0, playerView.childCount)

        // Pausing before 10 s have passed cancels the pending start, so nothing is added later.
        controller.restart().start().resume().pause().stop()
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(0, playerView.childCount)
    }

    @Test
    fun resumeRefreshesTheEpgOnlyWhenRequired() {
        server.enqueue(MockResponse().setBody("<tv><programme channel=\"a\"><title>News</title></programme></tv>"))
        // Parsing a playlist whose url-tvg points at the server gives the SDK an EPG source for
        // the dashboard to fetch.
        var parsed = false
        PurpleSDK.parseFusionPlaylist("#EXTM3U url-tvg=\"${server.url("/epg.xml")}\"\n").onResponse { parsed = true }.execute()
        waitFor { parsed }
        // This first open, with the flag off, makes no EPG request.
        open()
        // With the flag set, the next open fetches the EPG and clears the flag.
        PreferenceStore.setEpgRefreshRequired(true)
        open()
        assertEquals("/epg.xml", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        assertFalse(PreferenceStore.isEpgRefreshRequired())
        // Exactly one request, so the first open fetched nothing.
        assertEquals(1, server.requestCount)
    }
}
