/*
 * Keys shared by PreferenceStore and its callers; each string names one stored setting.
 */
package common

object PrefKeys {
    const val KEY_IS_LAUNCH_PLAYLIST = "is_launch_playlist"
    const val KEY_DEVICE_KEY = "device_key"
    const val KEY_IS_AD_FREE = "is_ad_free"
    const val KEY_EPG_REFRESH_REQUIRED = "epg_refresh_required"
}
