// Stand-in for the Purple SDK, which no registry serves. authLogin stands in for a sign-in service;
// the config, playlist and EPG calls do their work for real. Setting config.host maps the config URL's host.
package com.purple.purplesdk.sdkcore

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject
import org.w3c.dom.Element
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread

data class AuthResponse(val code: String)
data class Channel(val name: String, val group: String, val logo: String, val url: String)
data class FusionPlaylist(val epgUrl: String?, val channels: List<Channel>)
data class Programme(val channel: String, val start: String, val stop: String, val title: String)

/** One SDK call: runs off the main thread and answers on it. */
class PurpleRequest<T>(private val work: (Boolean) -> T) {
    private var debug = false
    private var response: (T) -> Unit = {}
    private var error: (Throwable) -> Unit = {}

    fun setIsDebug(debug: Boolean) = apply { this.debug = debug }
    fun onResponse(callback: (T) -> Unit) = apply { response = callback }
    fun onError(callback: (Throwable) -> Unit) = apply { error = callback }

    fun execute() {
        val main = Handler(Looper.getMainLooper())
        thread {
            val result = runCatching { work(debug) }
            main.post { result.fold(response, error) }
        }
    }
}

object PurpleSDK {
    private val deviceCode = UUID.randomUUID().toString().substring(0, 8)
    @Volatile private var lastPlaylist: FusionPlaylist? = null

    fun authLogin() = PurpleRequest { AuthResponse(deviceCode) }

    fun getConfigFromAPI(url: String) = PurpleRequest { debug ->
        val host = System.getProperty("config.host")
        val target = if (host == null) url else url.replaceFirst(Regex("^\\w+://[^/]+"), host)
        if (debug) Log.d("PurpleSDK", "config from $target")
        JSONObject(fetch(target))
    }

    fun parseFusionPlaylist(text: String) = PurpleRequest { parseM3u(text).also { lastPlaylist = it } }

    fun fetchEpg() = PurpleRequest {
        val url = lastPlaylist?.epgUrl ?: throw IllegalStateException("No EPG source in the playlist")
        val items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(fetch(url).byteInputStream()).getElementsByTagName("programme")
        (0 until items.length).map {
            val item = items.item(it) as Element
            Programme(item.getAttribute("channel"), item.getAttribute("start"), item.getAttribute("stop"),
                item.getElementsByTagName("title").item(0)?.textContent.orEmpty())
        }
    }

    private fun fetch(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) throw IllegalStateException("HTTP ${connection.responseCode} for $url")
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }

    /** The title after the first comma outside the quoted attributes. */
    private val title = Regex("^#EXTINF:(?:[^\",]|\"[^\"]*\")*,(.*)$")

    private fun attribute(line: String, name: String) = Regex("$name=\"([^\"]*)\"").find(line)?.groupValues?.get(1)

    private fun parseM3u(text: String): FusionPlaylist {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull()?.startsWith("#EXTM3U") != true) throw IllegalArgumentException("Not an M3U playlist")
        val channels = mutableListOf<Channel>()
        var info: String? = null
        for (line in lines.drop(1)) {
            if (line.startsWith("#EXTINF")) info = line
            else if (!line.startsWith("#") && info != null) {
                channels += Channel(title.find(info)?.groupValues?.get(1)?.trim().orEmpty(), attribute(info, "group-title").orEmpty(),
                    attribute(info, "tvg-logo").orEmpty(), line)
                info = null
            }
        }
        return FusionPlaylist(attribute(lines[0], "url-tvg"), channels)
    }
}
