// Stand-in for the ad/video player SDK, which no registry serves: shows a plain placeholder in its view.
package com.gms.ads.vsdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class BluePlayer(
    private val context: Context,
    isTv: Boolean,
    listener: Any?,
    appId: String,
    appName: String,
    private val showAds: Boolean,
    adConsent: Boolean
) {
    private var placeholder: TextView? = null

    fun initPlayer(view: ViewGroup): BluePlayer {
        placeholder = TextView(context).apply {
            text = if (showAds) "Ad" else "Video"
            setBackgroundColor(if (showAds) Color.rgb(0xFB, 0x8C, 0) else Color.rgb(0x43, 0xA0, 0x47))
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        }
        view.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return this
    }

    fun onRelease() {
        placeholder?.let { (it.parent as? ViewGroup)?.removeView(it) }
        placeholder = null
    }
}
