package com.valnonix.dashboard

import android.os.Looper
import com.nio.ppsnio.player.R
import com.valnonix.dashboard.home.HomeFragment
import common.PrefKeys
import common.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun opensOnHomeWithCollapsedMenu() {
        val activity = open()
        val menu = activity.binding.leftMenu
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.browseFrameLayout) is HomeFragment)
        assertEquals(12, menu.currentSelected)
        assertTrue(menu.findViewById<android.view.View>(R.id.cllHome).isSelected)
        assertFalse(menu.leftMenusShown)
        assertFalse(PreferenceStore.prefs.getBoolean(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, true))
    }
}
