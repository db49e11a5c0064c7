/*
 * Exposes the results of four background requests to observers as LiveData, each backed by its own
 * private MutableLiveData and returned through a read-only getter. Every request writes both its
 * success and its error value into the same LiveData typed as Any, so an observer must check the
 * type of what arrives. Auth and config requests go straight to PurpleSDK. The device key and
 * playlist requests go through ApiRepository. A fetched playlist is then parsed by PurpleSDK
 * before its result is published.
 */
package com.valnonix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valnonix.retrofit_api.ApiRepository
import com.valnonix.utils.CryptoUtils
import com.purple.purplesdk.sdkcore.PurpleSDK

class MainViewModel(private val apiRepository: ApiRepository) : ViewModel() {

    /**
     * Receives both the response and the error from requestAuthLogin.
     */
    private val authResult = MutableLiveData<Any>()
    private val authResultLive : LiveData<Any> = authResult

    /**
     * Written only on the failure path of requestDeviceKey, because a successful key response goes
     * to OnKeySuccess instead.
     */
    private val configResult = MutableLiveData<Any>()
    private val configResultLive : LiveData<Any> = configResult

    /**
     * Filled by fetchConfig with its response or error, not by any playlist request.
     */
    private val playlistResult = MutableLiveData<Any>()
    private val playlistResultLive : LiveData<Any> = playlistResult

    /**
     * Filled by loadPlaylist, either with the repository failure or with the outcome of parsing.
     */
    private val fusionResult = MutableLiveData<Any>()
    private val fusionResultLive : LiveData<Any> = fusionResult

    /**
     * Request Common auth login api from PurpleSDK and observe result on listeners.
     * Once authentication success on PurpleSDK, you may confirm the auth code by checking onResponse function
     */
    fun requestAuthLogin() {
        PurpleSDK
            .authLogin()
            .onResponse {
                // Setting value directly requires this callback to run on the main thread.
                authResult.value = it
            }
            .onError {
                authResult.value = it
            }
            .execute()
    }

    fun requestDeviceKey() {
        // On success the key string goes to OnKeySuccess. On failure the error lambda publishes it
        // to configResult.
        apiRepository.fetchDeviceKey(
            "no",
            OnKeySuccess(),
            {
                configResult.value = it
            }
        )
    }

    // The key response is handled in native code.
    private class OnKeySuccess : Function1<String, Unit> {
        override fun invoke(res: String) {
            // Forwards the raw response unchanged to the native c.
            c(res)
        }

        /**
         * Implemented in native code; calling it before the native library is registered throws
         * UnsatisfiedLinkError.
         */
        external fun c(res: String)

        companion object {
            init {
                // Runs once, when OnKeySuccess is first initialized, which happens before any
                // invoke can reach c.
                CryptoUtils.Loader.classes2Init0(4)
            }
        }
    }

    fun getAuthResult(): LiveData<Any> {
        return authResultLive
    }

    fun getConfigResult() : LiveData<Any> {
        return configResultLive
    }

    fun getPlaylistResult() : LiveData<Any> {
        return playlistResultLive
    }

    /**
     * Fetch the json config from the API via PurpleSDK and observe result on listeners.
     */
    fun fetchConfig(firebaseAppName: String, packageName: String) {
        PurpleSDK
            .getConfigFromAPI("https://config.example/api/player/mobile/v1/an.json")
            .setIsDebug(false)
            .onResponse {
                // The config response lands in playlistResult and is observed through
                // getPlaylistResult.
                playlistResult.value = it
            }
            .onError {
                playlistResult.value = it
            }
            .execute()
    }

    fun getFusionResult() : LiveData<Any> {
        return fusionResultLive
    }

    fun loadPlaylist(deviceKey: String, deviceCode: String, appName: String) {
        // Runs two async stages: the repository fetch, then PurpleSDK parsing of the fetched body.
        apiRepository.fetchPlaylist(
            deviceKey,
            deviceCode,
            appName,
            {
                PurpleSDK
                    .parseFusionPlaylist(it)
                    .onResponse {
                        fusionResult.value = it
                    }
                    .onError {
                        fusionResult.value = it
                    }
                   .execute()
            },
            {
                // A fetch failure uses the same LiveData as parse outcomes, so observers see only
                // one stream.
                fusionResult.value = it
            }
        )
    }
}
