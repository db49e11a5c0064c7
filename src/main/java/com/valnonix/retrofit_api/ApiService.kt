/*
 * Retrofit endpoints resolved against the repository's base URL. Query values go in parameter
 * order, as in /playlist?device_key=k&code=c&app_name=app.
 */
package com.valnonix.retrofit_api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("device_key")
    fun fetchDeviceKey(@Query("mode") mode: String): Call<String>

    @GET("playlist")
    fun fetchPlaylist(
        @Query("device_key") deviceKey: String,
        @Query("code") deviceCode: String,
        @Query("app_name") appName: String
    ): Call<String>
}
