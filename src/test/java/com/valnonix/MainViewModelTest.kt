/*
 * Drives MainViewModel over a real ApiRepository aimed at a MockWebServer and reads its LiveData
 * results. It shows which result each success or failure lands on: the config on the playlist
 * result, device key failures on the config result, and playlists and their errors on the fusion
 * result.
 */
package com.valnonix

import androidx.lifecycle.LiveData
import com.purple.purplesdk.sdkcore.AuthResponse
import com.purple.purplesdk.sdkcore.Channel
import com.purple.purplesdk.sdkcore.FusionPlaylist
import com.purple.purplesdk.sdkcore.PurpleSDK
import com.valnonix.retrofit_api.ApiRepository
import common.PrefKeys
import common.PreferenceStore
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {

    private val server = MockWebServer()
    private lateinit var viewModel: MainViewModel

    @Before
    fun setUp() {
        // The device key step writes into PreferenceStore, so the store must be bound before any
        // test.
        PreferenceStore.init(RuntimeEnvironment.getApplication())
        // Config requests go to this host rather than to the repository's base URL.
        System.setProperty("config.host", server.url("/").toString().trimEnd('/'))
        viewModel = MainViewModel(ApiRepository(server.url("/").toString()))
    }

    @After
    fun tearDown() {
        System.clearProperty("config.host")
        server.shutdown()
    }

    /** The next value that action() brings to result. */
    private fun next(result: LiveData<Any>, action: () -> Unit): Any? {
        var value: Any? = null
        result.observeForever { value = it }
        // observeForever hands over any value already held at once; clearing it here means only
        // what action() sets counts.
        value = null
        action()
        // Returns null if nothing arrives within waitFor's limit, which makes the caller's cast
        // fail.
        waitFor { value != null }
        return value
    }

    private fun body(text: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(text))

    @Test
    fun authLoginAnswersWithACode() {
        val answer = next(viewModel.getAuthResult()) { viewModel.requestAuthLogin() }
        assertTrue((answer as AuthResponse).code.isNotEmpty())
    }

    @Test
    fun deviceKeyIsStoredByTheNativeHandlerAndFailuresGoToConfigResult() {
        body("key-123")
        viewModel.requestDeviceKey()
        // The key arrives as a stored preference, not as a LiveData result.
        waitFor { PreferenceStore.getString(PrefKeys.KEY_DEVICE_KEY) != null }
        assertEquals("key-123", PreferenceStore.getString(PrefKeys.KEY_DEVICE_KEY))
        assertEquals("/device_key?mode=no", server.takeRequest().path)
        // A successful key request posts nothing to the config result.
        assertNull(viewModel.getConfigResult().value)

        body("", 500)
        // ApiRepository's callback turns the 500 reply into an HttpException.
        assertEquals(500, (next(viewModel.getConfigResult()) { viewModel.requestDeviceKey() } as HttpException).code())
    }

    @Test
    fun configIsFetchedAndParsed() {
        body("{\"logo\":\"http://logo.example/a.png\"}")
        val config = next(viewModel.getPlaylistResult()) { viewModel.fetchConfig("app", "pkg") }
        assertEquals("http://logo.example/a.png", (config as JSONObject).getString("logo"))
        // The config path is fixed; the app and package names do not appear in it.
        assertEquals("/api/player/mobile/v1/an.json", server.takeRequest().path)
    }

    @Test
    fun configErrorsReachThePlaylistResult() {
        // An unparseable body gives an exception on the same result instead of a JSONObject.
        body("<html>")
        assertTrue(next(viewModel.getPlaylistResult()) { viewModel.fetchConfig("app", "pkg") } is Exception)
        body("{}", 404)
        val error = next(viewModel.getPlaylistResult()) { viewModel.fetchConfig("app", "pkg") }
        assertTrue((error as Exception).message!!.startsWith("HTTP 404"))
    }

    @Test
    fun playlistIsFetchedWithTheKeyAndParsed() {
        body("#EXTM3U url-tvg=\"http://epg.example/e.xml\"\n#EXTINF:-1 tvg-logo=\"http://l.example/b.png\" group-title=\"News, World\",BBC, One\nhttp://s.example/1.ts\n")
        val playlist = next(viewModel.getFusionResult()) { viewModel.loadPlaylist("k", "c", "app") } as FusionPlaylist
        // The channel name is the text after the comma that ends the attributes, and quoted
        // attribute values keep their own commas.
        assertEquals(listOf(Channel("BBC, One", "News, World", "http://l.example/b.png", "http://s.example/1.ts")), playlist.channels)
        assertEquals("http://epg.example/e.xml", playlist.epgUrl)
        // Query values go in parameter order: key, code, app name.
        assertEquals("/playlist?device_key=k&code=c&app_name=app", server.takeRequest().path)
    }

    @Test
    fun playlistFetchAndParseErrorsReachTheFusionResult() {
        body("", 403)
        assertTrue(next(viewModel.getFusionResult()) { viewModel.loadPlaylist("k", "c", "app") } is HttpException)
        body("not a playlist")
        // A 2xx body that is not a playlist fails in parsing, giving IllegalArgumentException
        // rather than HttpException.
        assertTrue(next(viewModel.getFusionResult()) { viewModel.loadPlaylist("k", "c", "app") } is IllegalArgumentException)
    }

    @Test
    fun epgFailsWithoutASourceInThePlaylist() {
        // This playlist has no url-tvg, so the SDK has no EPG source and fetchEpg fails with
        // IllegalStateException.
        body("#EXTM3U\n")
        next(viewModel.getFusionResult()) { viewModel.loadPlaylist("k", "c", "app") }
        var error: Throwable? = null
        PurpleSDK.fetchEpg().onError { error = it }.execute()
        // Keeps sleeping and pumping the main looper until onError has run.
        waitFor { error != null }
        assertTrue(error is IllegalStateException)
    }
}
