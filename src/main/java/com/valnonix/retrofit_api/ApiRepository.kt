/*
 * Wraps the two GET endpoints in calls that run off the main thread and report back on it. A
 * non-null body with a 2xx status goes to onSuccess, and every other outcome goes to onError.
 */
package com.valnonix.retrofit_api

import android.os.Handler
import android.os.Looper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The app's API; its base URL comes from the system property api.base.url. Callbacks come on the main thread. */
class ApiRepository(baseUrl: String = System.getProperty("api.base.url", "https://api.example/")) {

    /**
     * The scalars converter keeps bodies as plain strings; callers do the parsing.
     */
    private val service = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiService::class.java)

    fun fetchDeviceKey(mode: String, onSuccess: (String) -> Unit, onError: (Any) -> Unit) =
        service.fetchDeviceKey(mode).enqueue(callback(onSuccess, onError))

    fun fetchPlaylist(deviceKey: String, deviceCode: String, appName: String, onSuccess: (String) -> Unit, onError: (Any) -> Unit) =
        service.fetchPlaylist(deviceKey, deviceCode, appName).enqueue(callback(onSuccess, onError))

    private fun callback(onSuccess: (String) -> Unit, onError: (Any) -> Unit) = object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
            val body = response.body()
            // An empty 2xx body still counts as success. A null body or a non-2xx status becomes
            // an HttpException whose message starts with the code, e.g. HTTP 500.
            if (response.isSuccessful && body != null) onSuccess(body) else onError(HttpException(response))
        }

        override fun onFailure(call: Call<String>, t: Throwable) = onError(t)
    }
}
