/*
 * Hosts the TV dashboard, with one section fragment at a time in browseFrameLayout, a D-pad driven
 * left menu, and a delayed video player. Opening the menu saves the current focus into savedFocus.
 * hideLeftMenu, onMenuItemSelected and navigateToSection restore that focus and then clear it, so
 * the menu and its focus must change together. Each resume schedules the player to start ten
 * seconds later through a single Runnable on a main-thread Handler. Stopping the activity cancels
 * that start and releases the player.
 */
package com.valnonix.dashboard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.valnonix.AppConstants
import com.valnonix.dashboard.catchup.CatchUpFragment
import com.valnonix.dashboard.favorite.FavoriteFragment
import com.valnonix.dashboard.home.HomeFragment
import com.valnonix.dashboard.livetv.LiveTVFragment
import com.valnonix.dashboard.movies.MoviesFragment
import com.valnonix.dashboard.notification.NotificationFragment
import com.valnonix.dashboard.series.SeriesFragment
import com.valnonix.search.SearchFragment
import com.valnonix.settings.SettingFragment
import com.valnonix.sportsguide.SportsGuideFragment
import com.valnonix.views.LeftMenuView
import com.gms.ads.vsdk.BluePlayer
import com.nio.ppsnio.player.R
import com.purple.purplesdk.sdkcore.PurpleSDK
import base.BaseActivity
import base.FragmentBackHandler
import kotlin.system.exitProcess
import databinding.ActivityDashboardBinding
import dialog.CustomDialog
import common.BackPressHandler
import common.PrefKeys
import common.PreferenceStore
import common.navigateToLauncher
import common.showToast

class DashboardActivity : BaseActivity(), LeftMenuView.MenuItemClickListener {

    /**
     * Assigned in onCreate before any other member reads it.
     */
    lateinit var binding: ActivityDashboardBinding
    /**
     * Stays null until playerInitTask first runs initPlayer.
     */
    private var player: BluePlayer? = null
    /**
     * Bound to the main looper, so the delayed initPlayer runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentLayout(binding.root)

        setupMenu()
    }

    /**
     * Right closes an open menu and consumes the key. Left opens it only when the top fragment
     * allows it. Any other case falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (binding.leftMenu.leftMenusShown) {
                return hideLeftMenu()
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!binding.leftMenu.leftMenusShown) {
                val fragments = supportFragmentManager.fragments
                // The last entry is the most recently added fragment. With no fragments this is
                // null and the menu stays closed.
                val currentFragment = fragments.lastOrNull()
                if (currentFragment is FragmentBackHandler && currentFragment.canOpenMenu()) {
                    saveFocus()
                    binding.leftMenu.expandMenu(binding.imgMenuHeaderLogo)
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        // Picks the first BackPressHandler in the list, and lets it handle back only while it is
        // visible.
        val fragment = fragments.firstOrNull { it is BackPressHandler }
        val handled = if (fragment != null && fragment.isVisible) {
            (fragment as? BackPressHandler)?.handleBackPress() ?: false
        } else {
            false
        }
        // Unhandled back with the menu closed opens the menu. For example, from Movies: the first
        // back opens the menu, the second goes Home, and the third shows the exit dialog.
        if (!handled) {
            if (binding.leftMenu.leftMenusShown) {
                // Back with the menu open returns to Home, and only on Home does it offer to exit.
                if (binding.leftMenu.currentSelected != LeftMenuView.MENU_HOME) {
                    onMenuItemSelected(LeftMenuView.MENU_HOME)
                } else {
                    CustomDialog.Builder()
                        .setTitle(getString(R.string.exit))
                        .setMessage(getString(R.string.exit_msg))
                        .setPositiveButton(getString(R.string.ok)) {
                            finish()
                            // Ends the whole process, not only this activity.
                            exitProcess(0)
                        }
                        .setNegativeButton(getString(R.string.cancel)) {}
                        .setCancelable(true)
                        .show(this)
                }
            } else {
                saveFocus()
                binding.leftMenu.expandMenu(binding.imgMenuHeaderLogo)
            }
        }
    }

    private fun setupMenu() {
        // Resets this flag each time the dashboard is created.
        PreferenceStore.put(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, false)
        binding.bluePlayerView.visibility = View.VISIBLE
        binding.leftMenu.setOverlayView(binding.transView)
        binding.leftMenu.menuItemClick = this
        // The default selection matches the HomeFragment loaded on the next line.
        binding.leftMenu.setupDefaultMenu(LeftMenuView.MENU_HOME)
        replaceFragment(HomeFragment.newInstance(), R.id.browseFrameLayout)
        binding.browseFrame.requestFocus()
    }

    private fun initPlayer() {
        val appName = getString(R.string.app_name)
        val showAds = !appPrefs().isAdFree()
        val adConsent = AppConstants.AD_CONSENT
        // showAds is the inverse of the ad-free preference.
        val bluePlayer = BluePlayer(this, true, null, "APP_ID", appName, showAds, adConsent)
        // Any earlier player, for example one from a previous resume, is released before the new
        // one is attached.
        player?.onRelease()
        player = bluePlayer.initPlayer(binding.bluePlayerView)
    }

    private fun hideLeftMenu(): Boolean {
        // Falls back to the browse frame when no focus was saved. Clearing savedFocus keeps a
        // later restore from reusing an old view.
        val prevFocus = savedFocus ?: binding.browseFrame
        prevFocus.requestFocus()
        savedFocus = null
        binding.leftMenu.collapseMenu(binding.imgMenuHeaderLogo)
        return true
    }

    /**
     * Can hold null when nothing had focus, which the fallbacks cover.
     */
    private var savedFocus: View? = null
    private fun saveFocus() {
        savedFocus = currentFocus
    }

    override fun onResume() {
        super.onResume()
        // Start the player a while after the screen resumes.
        handler.removeCallbacks(playerInitTask)
        handler.postDelayed(playerInitTask, 10000)

        if (appPrefs().isEpgRefreshRequired()) {
            // The flag is cleared before the fetch starts, so one request is made per time it is
            // set. Both callbacks ignore the result.
            appPrefs().setEpgRefreshRequired(false)
            PurpleSDK
                .fetchEpg()
                .onResponse { }
                .onError { }
                .execute()
        }
    }

    /**
     * A single instance, so removeCallbacks in onResume and onStop matches the posted task.
     */
    private val playerInitTask = Runnable { initPlayer() }

    override fun onStop() {
        // Cancels a pending start so no player is created after the activity stops.
        handler.removeCallbacks(playerInitTask)
        player?.onRelease()
        super.onStop()
    }

    override fun onMenuItemSelected(menuId: Int) {
        // Choosing the section already shown only closes the menu and restores focus, without
        // replacing the fragment.
        if (binding.leftMenu.currentSelected == menuId) {
            binding.leftMenu.collapseMenu(binding.imgMenuHeaderLogo)
            val prevFocus = savedFocus ?: binding.browseFrame
            prevFocus.requestFocus()
            savedFocus = null
            return
        }
        // The selection updates at once, while the fragment swap runs 100 ms later on the root
        // view's message queue.
        binding.leftMenu.currentSelected = menuId
        binding.leftMenu.collapseMenu(binding.imgMenuHeaderLogo)
        binding.root.postDelayed({
            navigateToSection(menuId)
        }, 100)
    }

    private fun navigateToSection(menuId: Int) {
        // Every section replaces the fragment in the same container. An unknown id only shows a
        // toast.
        when (menuId) {
            LeftMenuView.MENU_SEARCH -> replaceFragment(SearchFragment(), R.id.browseFrameLayout)
            LeftMenuView.MENU_HOME -> replaceFragment(HomeFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_LIVE_TV -> replaceFragment(LiveTVFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_MOVIES -> replaceFragment(MoviesFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_SERIES -> replaceFragment(SeriesFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_CATCH_UP -> replaceFragment(CatchUpFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_FAVOURITE -> replaceFragment(FavoriteFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_SPORTS -> replaceFragment(SportsGuideFragment(), R.id.browseFrameLayout)
            LeftMenuView.MENU_SETTINGS -> replaceFragment(SettingFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_NOTIFICATION -> replaceFragment(NotificationFragment.newInstance(), R.id.browseFrameLayout)
            LeftMenuView.MENU_LOGOUT -> {
                // Logout leaves the dashboard for the launcher and finishes this activity.
                navigateToLauncher(false, true)
                finish()
            }
            else -> showToast(getString(R.string.not_implemented_yet))
        }
        // Runs for every case, including logout after finish().
        val prevFocus = savedFocus ?: binding.browseFrame
        prevFocus.requestFocus()
        savedFocus = null
    }
}
