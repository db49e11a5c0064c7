/*
 * Startup chain with one LiveData observer per step: auth login gives the device code, the config
 * fetch gives the logo, a device key is reused or newly requested, and the playlist load ends in
 * the dashboard. Each observer starts the next step only when it gets the expected type. Anything
 * else is shown as a toast, and the launcher stays open. A new key is not returned directly; it
 * arrives as a SharedPreferences change that keyListener picks up.
 */
package com.valnonix

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import base.BaseActivity
import com.nio.ppsnio.player.R
import com.purple.purplesdk.sdkcore.AuthResponse
import com.purple.purplesdk.sdkcore.FusionPlaylist
import com.valnonix.dashboard.DashboardActivity
import com.valnonix.retrofit_api.ApiRepository
import common.PrefKeys
import common.PreferenceStore
import common.showToast
import org.json.JSONObject
import utils.AppConfig

/** The start: logs in, fetches the config, gets the device key, loads the playlist, then opens the dashboard. */
class LauncherActivity : BaseActivity() {

    private lateinit var viewModel: MainViewModel
    /**
     * Set by the auth observer, which runs before any playlist load, and sent along with the
     * playlist request.
     */
    private var deviceCode = ""

    // Held here: SharedPreferences keeps its listeners only weakly.
    private val keyListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == PrefKeys.KEY_DEVICE_KEY) {
                // Unregisters first, so a later write of the key cannot start a second playlist
                // load.
                prefs.unregisterOnSharedPreferenceChangeListener(keyListener)
                // A key that was removed reads as null, so the playlist is then asked for with an
                // empty key.
                loadPlaylist(prefs.getString(key, null).orEmpty())
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(ProgressBar(this))
        val factory = viewModelFactory { initializer { MainViewModel(ApiRepository()) } }
        viewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]
        viewModel.getAuthResult().observe(this) {
            if (it is AuthResponse) {
                deviceCode = it.code
                viewModel.fetchConfig(getString(R.string.app_name), packageName)
            } else showError(it)
        }
        // Despite its name, this result carries the config JSONObject from fetchConfig. Its logo
        // is kept for the dashboard before the device key step.
        viewModel.getPlaylistResult().observe(this) {
            if (it is JSONObject) {
                AppConfig.getInstance().logo = it.optString("logo")
                requestDeviceKey()
            } else showError(it)
        }
        // Every value posted here is shown as an error; MainViewModelTest sees device key failures
        // arrive on it.
        viewModel.getConfigResult().observe(this) { showError(it) }
        viewModel.getFusionResult().observe(this) {
            if (it is FusionPlaylist) {
                // Set before the dashboard starts, so that its resume reloads the EPG once.
                appPrefs().setEpgRefreshRequired(true)
                startActivity(Intent(this, DashboardActivity::class.java))
                // Finishing takes the launcher off the back stack, so back from the dashboard does
                // not return here.
                finish()
            } else showError(it)
        }
        // Starts the chain; each later step is begun by the previous step's observer.
        viewModel.requestAuthLogin()
    }

    private fun requestDeviceKey() {
        val storedKey = PreferenceStore.getString(PrefKeys.KEY_DEVICE_KEY)
        // The extra defaults to true, so only an explicit false, as logout sends, forces a new key
        // even when one is stored.
        if (storedKey != null && intent.getBooleanExtra(EXTRA_REUSE_DEVICE_KEY, true)) {
            loadPlaylist(storedKey)
        } else {
            // The native key handler stores the new key; the listener goes on from there.
            PreferenceStore.prefs.registerOnSharedPreferenceChangeListener(keyListener)
            viewModel.requestDeviceKey()
        }
    }

    private fun loadPlaylist(deviceKey: String) = viewModel.loadPlaylist(deviceKey, deviceCode, getString(R.string.app_name))

    /**
     * A Throwable shows its message, or its toString when the message is null; any other value
     * shows its toString.
     */
    private fun showError(error: Any) = showToast((error as? Throwable)?.message ?: error.toString())

    companion object {
        const val EXTRA_REUSE_DEVICE_KEY = "reuse_device_key"
    }
}
