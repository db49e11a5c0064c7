/*
 * Runs LauncherActivity end to end against a local MockWebServer, pointing the API and the config
 * host at it through system properties. It covers the success path with key reuse and the toast
 * shown when the first request fails.
 */
package com.valnonix

import android.content.Intent
import com.valnonix.dashboard.DashboardActivity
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
import org.robolectric.shadows.ShadowToast
import utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    private val server = MockWebServer()

    @After
    fun stopServer() {
        // Cleared so that later tests do not reach this shut-down server.
        System.clearProperty("api.base.url")
        System.clearProperty("config.host")
        server.shutdown()
    }

    /** Runs the launcher against the server's answers until it finishes or shows a toast. */
    private fun launch(intent: Intent?, vararg answers: MockResponse): LauncherActivity {
        answers.forEach(server::enqueue)
        System.setProperty("api.base.url", server.url("/").toString())
        // Given without the trailing slash, because the config path,
        // /api/player/mobile/v1/an.json, is joined onto it.
        System.setProperty("config.host", server.url("").toString().trimEnd('/'))
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // Returns once the launcher finishes or any toast appears, or after waitFor's five
        // seconds.
        waitFor { launcher.isFinishing || ShadowToast.shownToastCount() > 0 }
        return launcher
    }

    @Test
    fun startEndsInTheDashboardWithANewKeyAndThenReusesIt() {
        val config = MockResponse().setBody("{\"logo\":\"http://logo.example/l.png\"}")
        val playlist = MockResponse().setBody("#EXTM3U\n")
        // Answers are served in request order: the config, then the new device key, then the
        // playlist.
        val launcher = launch(null, config, MockResponse().setBody("key-1"), playlist)
        assertEquals(DashboardActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
        assertEquals("key-1", PreferenceStore.getString(PrefKeys.KEY_DEVICE_KEY))
        assertTrue(PreferenceStore.isEpgRefreshRequired())
        assertEquals("http://logo.example/l.png", AppConfig.getInstance().logo)
        // Cuts each path down to its last segment without the query; for example,
        // /api/player/mobile/v1/an.json becomes an.json.
        assertEquals(listOf("an.json", "device_key", "playlist"), List(3) { server.takeRequest().path!!.substringAfterLast('/').substringBefore('?') })

        // On the second launch key-1 is stored and the extra is absent, so only the config and the
        // playlist are requested.
        assertTrue(launch(null, config, playlist).isFinishing)
        assertTrue(server.takeRequest().path!!.endsWith("an.json"))
        assertTrue(server.takeRequest().path!!.startsWith("/playlist?device_key=key-1&"))
    }

    @Test
    fun errorShowsAToastAndTheLauncherStays() {
        // The first request, for the config, fails, so no later step runs.
        val launcher = launch(null, MockResponse().setResponseCode(500))
        assertEquals("HTTP 500 for ${server.url("/api/player/mobile/v1/an.json")}", ShadowToast.getTextOfLatestToast())
        assertFalse(launcher.isFinishing)
    }
}
