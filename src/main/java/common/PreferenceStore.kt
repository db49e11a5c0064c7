/*
 * Single holder of the app's SharedPreferences. init must run first, as BaseActivity.onCreate
 * does, or any access throws UninitializedPropertyAccessException.
 */
package common

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, kept in SharedPreferences. */
object PreferenceStore {

    lateinit var prefs: SharedPreferences
        private set

    fun init(context: Context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        // Any value that is not a Boolean is stored as its toString, so numbers come back only as
        // strings through getString.
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        // apply writes to disk later, but reads in memory see the new value at once.
        editor.apply()
    }

    fun getString(key: String): String? = prefs.getString(key, null)

    fun isAdFree() = prefs.getBoolean(PrefKeys.KEY_IS_AD_FREE, false)

    fun isEpgRefreshRequired() = prefs.getBoolean(PrefKeys.KEY_EPG_REFRESH_REQUIRED, false)

    fun setEpgRefreshRequired(required: Boolean) = put(PrefKeys.KEY_EPG_REFRESH_REQUIRED, required)
}
