/*
 * A side menu for the player screen, built as a ScrollView that inflates its own layout and binds
 * eleven rows, each with a container, an icon and a label. A click on a row forwards a fixed
 * integer id to the optional listener. expandMenu and collapseMenu animate the view's width
 * between two dimension sizes, toggle the overlay and swap the logo. Labels and focusability
 * appear 100 ms after expanding and are removed at once when collapsing. currentSelected drives
 * selection marking, focus requests and icon clearing. setupMenuUI runs in every constructor, so
 * all lateinit views are bound before any public method is called.
 */
package com.valnonix.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.nio.ppsnio.player.R
import utils.AppConfig
import utils.toPixels

class LeftMenuView : ScrollView {

    /**
     * Set in setupMenuUI but never read here; the lazy widths call the inherited getContext()
     * instead.
     */
    private var context: Context? = null

    /* ================= MENU IDs ================= */
    companion object {
        /**
         * NONE matches no branch in markSelected, requestSelectedFocus or clearSelectedIcon, so it
         * leaves every row unselected and unfocused. The ids 11 to 21 are only compared, never
         * used as indices; setLabels uses its own positions 0 to 10.
         */
        const val NONE = -1
        const val MENU_SEARCH = 11
        const val MENU_HOME = 12
        const val MENU_LIVE_TV = 13
        const val MENU_MOVIES = 14
        const val MENU_SERIES = 15
        const val MENU_CATCH_UP = 16
        const val MENU_FAVOURITE = 17
        const val MENU_SPORTS = 18
        const val MENU_SETTINGS = 19
        const val MENU_NOTIFICATION = 20
        const val MENU_LOGOUT = 21
    }

    /* ================= ANIMATION SIZE ================= */
    private val maxExpandWidth by lazy {
        // Lazy, so the dimension is read on first use, inside expandMenu, after resources are
        // available.
        toPixels(getContext(), resources.getDimension(R.dimen.menu_width_max))
    }

    private val minExpandWidth by lazy {
        toPixels(getContext(), resources.getDimension(R.dimen.menu_width_min))
    }

    /* ================= CLICK ================= */
    var menuItemClick: MenuItemClickListener? = null

    /* ================= UI ================= */
    private lateinit var cllSearchView: View
    private lateinit var cllHome: View
    private lateinit var cllLiveTV: View
    private lateinit var cllMoviesView: View
    private lateinit var cllSeriesView: View
    private lateinit var cllCatchUpView: View
    private lateinit var cllFavouriteView: View
    private lateinit var cllSportsView: View
    private lateinit var cllNotificationView: View
    private lateinit var cllLogoutView: View
    private lateinit var cllSettingsView: View

    private lateinit var civSearch: ImageView
    private lateinit var civHome: ImageView
    private lateinit var civLiveTV: ImageView
    private lateinit var civMovies: ImageView
    private lateinit var civSettings: ImageView
    private lateinit var civSeries: ImageView
    private lateinit var civCatchUp: ImageView
    private lateinit var civFavourite: ImageView
    private lateinit var civSports: ImageView
    private lateinit var civNotification: ImageView
    private lateinit var civLogout: ImageView

    private lateinit var txtSearchMenuLabel: TextView
    private lateinit var txtHomeMenuLabel: TextView
    private lateinit var txtSettingsMenuLabel: TextView
    private lateinit var txtLiveTvMenuLabel: TextView
    private lateinit var txtMoviesMenuLabel: TextView
    private lateinit var txtSeriesMenuLabel: TextView
    private lateinit var txtCatchUpMenuLabel: TextView
    private lateinit var txtFavouriteMenuLabel: TextView
    private lateinit var txtSportsMenuLabel: TextView
    private lateinit var txtNotificationMenuLabel: TextView
    private lateinit var txtLogout: TextView

    /* ================= STATE ================= */
    var leftMenusShown = false
    /**
     * Optional; while null, expandMenu and collapseMenu skip the overlay visibility change.
     */
    private var overlayView: View? = null
    /**
     * Filled from the string array in setupMenuUI; setLabels reads indices 0 to 10, so the array
     * needs at least 11 entries or setLabels throws ArrayIndexOutOfBoundsException.
     */
    private var menuTitles = arrayOf<String>()
    /**
     * One of the MENU_* ids or NONE; markSelected, requestSelectedFocus and clearSelectedIcon all
     * read it.
     */
    var currentSelected = NONE

    /* ================= CONSTRUCTORS ================= */
    constructor(context: Context) : super(context) { setupMenuUI(context) }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { setupMenuUI(context) }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) { setupMenuUI(context) }

    private fun setupMenuUI(context: Context) {
        // The ScrollView itself never takes focus; rows become focusable only through
        // setMenuFocusable.
        isFocusable = false
        this.context = context
        menuTitles = resources.getStringArray(R.array.side_menu_items)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's root becomes child 0 of this ScrollView, which
        // setMenuFocusable reads and casts to LinearLayout.
        inflater.inflate(R.layout.menu_layout, this, true)

        cllSearchView = findViewById(R.id.cllSearchView)
        cllHome = findViewById(R.id.cllHome)
        cllLiveTV = findViewById(R.id.cllLiveTV)
        cllMoviesView = findViewById(R.id.cllMoviesView)
        cllSeriesView = findViewById(R.id.cllSeriesView)
        cllCatchUpView = findViewById(R.id.cllCatchUpView)
        cllFavouriteView = findViewById(R.id.cllFavouriteView)
        cllSportsView = findViewById(R.id.cllSportsView)
        cllNotificationView = findViewById(R.id.cllNotificationView)
        cllLogoutView = findViewById(R.id.cllLogoutView)
        cllSettingsView = findViewById(R.id.cllSettingsView)

        civSearch = findViewById(R.id.civSearch)
        civHome = findViewById(R.id.civHome)
        civLiveTV = findViewById(R.id.civLiveTV)
        civMovies = findViewById(R.id.civMovies)
        civSettings = findViewById(R.id.civSettings)
        civSeries = findViewById(R.id.civSeries)
        civCatchUp = findViewById(R.id.civCatchUp)
        civFavourite = findViewById(R.id.civFavourite)
        civSports = findViewById(R.id.civSports)
        civNotification = findViewById(R.id.civNotification)
        civLogout = findViewById(R.id.civLogout)

        txtSearchMenuLabel = findViewById(R.id.txtSearchMenuLabel)
        txtHomeMenuLabel = findViewById(R.id.txtHomeMenuLabel)
        txtSettingsMenuLabel = findViewById(R.id.txtSettingsMenuLabel)
        txtLiveTvMenuLabel = findViewById(R.id.txtLiveTvMenuLabel)
        txtMoviesMenuLabel = findViewById(R.id.txtMoviesMenuLabel)
        txtSeriesMenuLabel = findViewById(R.id.txtSeriesMenuLabel)
        txtCatchUpMenuLabel = findViewById(R.id.txtCatchUpMenuLabel)
        txtFavouriteMenuLabel = findViewById(R.id.txtFavouriteMenuLabel)
        txtSportsMenuLabel = findViewById(R.id.txtSportsMenuLabel)
        txtNotificationMenuLabel = findViewById(R.id.txtNotificationMenuLabel)
        txtLogout = findViewById(R.id.txtLogout)

        // Each row container gets its own bound handler; nothing else in this class reacts to the
        // click.
        cllSearchView.setOnClickListener(this::onSearchClick)

        cllHome.setOnClickListener(this::onHomeClick)

        cllLiveTV.setOnClickListener(this::onLiveTvClick)
        cllMoviesView.setOnClickListener(this::onMoviesClick)
        cllSeriesView.setOnClickListener(this::onSeriesClick)
        cllCatchUpView.setOnClickListener(this::onCatchUpClick)
        cllFavouriteView.setOnClickListener(this::onFavouriteClick)
        cllSportsView.setOnClickListener(this::onSportsClick)
        cllNotificationView.setOnClickListener(this::onNotificationClick)
        cllLogoutView.setOnClickListener(this::onLogoutClick)
        cllSettingsView.setOnClickListener(this::onSettingsClick)
    }

    /* ================= CLICK HANDLERS ================= */
    private fun onSearchClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_SEARCH) ?: Unit
    /**
     * The elvis to Unit gives each handler a Unit result whether or not a listener is set. With no
     * listener, a click does nothing.
     */
    private fun onHomeClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_HOME) ?: Unit
    private fun onSettingsClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_SETTINGS) ?: Unit
    private fun onLiveTvClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_LIVE_TV) ?: Unit
    private fun onMoviesClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_MOVIES) ?: Unit
    private fun onSeriesClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_SERIES) ?: Unit
    private fun onCatchUpClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_CATCH_UP) ?: Unit
    private fun onFavouriteClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_FAVOURITE) ?: Unit
    private fun onSportsClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_SPORTS) ?: Unit
    private fun onNotificationClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_NOTIFICATION) ?: Unit
    private fun onLogoutClick(view: View) = menuItemClick?.onMenuItemSelected(MENU_LOGOUT) ?: Unit

    /**
     * Stores the view whose visibility expandMenu sets to VISIBLE and collapseMenu sets to GONE.
     */
    fun setOverlayView(overlayView: View) {
        this.overlayView = overlayView
    }

    /* ================= SMOOTH ANIMATION ================= */
    fun animateWidth(view: View, animator: ValueAnimator) {
        // The listener is added to the animator passed in. expandMenu and collapseMenu create a
        // fresh animator each time, so listeners do not pile up. The 100 ms duration matches the
        // delay in setupMenuExpandedUI.
        animator.addUpdateListener { applyAnimatedWidth(view, it) }
        animator.interpolator = AccelerateInterpolator()
        animator.duration = 100
        animator.start()
    }

    private fun applyAnimatedWidth(view: View, animation: ValueAnimator) {
        val lp = view.layoutParams
        // The cast holds because callers build the animator with ValueAnimator.ofInt.
        // requestLayout then applies the new width on each frame.
        lp.width = animation.animatedValue as Int
        view.requestLayout()
    }

    /* ================= EXPAND / COLLAPSE ================= */
    fun expandMenu(logoView: ImageView) {
        // Order: show the overlay, set the flag that the delayed label task checks, schedule
        // labels, then start growing.
        overlayView?.visibility = VISIBLE
        leftMenusShown = true

        // Starting from measuredWidth lets an interrupted animation continue from its current
        // size. For example, a collapse stopped at 180 px then expanded animates 180 to the max
        // width, not min to max.
        val animator = ValueAnimator.ofInt(measuredWidth, maxExpandWidth)

        // Scheduled before the animation starts; the labels arrive after 100 ms, about when the
        // 100 ms width animation ends.
        setupMenuExpandedUI()

        animateWidth(this, animator)

        // The expanded menu shows the configured logo; collapseMenu puts the launcher icon back.
        Glide.with(logoView).load(AppConfig.getInstance().logo).into(logoView)
    }


    fun collapseMenu(logoView: ImageView) {
        overlayView?.visibility = GONE
        leftMenusShown = false

        val animator = ValueAnimator.ofInt(measuredWidth, minExpandWidth)

        // Labels and focusability go away before shrinking, so text never sits in the narrowing
        // menu.
        hideMenuItems()
        animateWidth(this, animator)

        Glide.with(logoView).load(R.mipmap.ic_launcher).into(logoView)
    }

    fun hideMenuItems() {
        // Clears the text and makes every child unfocusable. setMenuFocusable(false) also re-marks
        // the current row.
        clearLabels()
        setMenuFocusable(false)    }

    fun setupMenuExpandedUI() {
        postDelayed(
            {
                // If collapseMenu ran within the 100 ms, leftMenusShown is false and the task does
                // nothing, so labels and focus do not return on a collapsed menu.
                if (!leftMenusShown) return@postDelayed
                setLabels()
                setMenuFocusable(true)
                // Runs after setMenuFocusable(true), because requestFocus on a row only succeeds
                // once it is focusable.
                requestSelectedFocus()
            },
            100
        )
    }

    /* ================= SELECTION ================= */
    fun selectItem(position: Int) {
        // resetSelection first, because markSelected only sets one flag to true and never clears
        // the others.
        resetSelection()
        currentSelected = position
        markSelected()
    }

    fun markSelected() {
        // Sets only the row matching currentSelected. NONE or an unknown id falls to the empty
        // else, leaving every row untouched.
        when (currentSelected) {
            MENU_SEARCH -> {cllSearchView.isSelected = true }
            MENU_HOME -> {cllHome.isSelected = true }
            MENU_LIVE_TV -> {cllLiveTV.isSelected = true }
            MENU_MOVIES -> {cllMoviesView.isSelected = true }
            MENU_SERIES -> {cllSeriesView.isSelected = true }
            MENU_CATCH_UP -> {cllCatchUpView.isSelected = true }
            MENU_FAVOURITE -> {cllFavouriteView.isSelected = true }
            MENU_SPORTS -> {cllSportsView.isSelected = true }
            MENU_SETTINGS -> {cllSettingsView.isSelected = true }
            MENU_NOTIFICATION -> {cllNotificationView.isSelected = true }
            MENU_LOGOUT -> {cllLogoutView.isSelected = true }
            else -> {  }
        }
    }

    /**
     * Besides clearing every selected flag, this replaces each container background with
     * transparent, removing the hover drawable applied by setMenuFocusable(true).
     */
    fun resetSelection() {
        cllSearchView.isSelected = false
        cllHome.isSelected = false
        cllLiveTV.isSelected = false
        cllMoviesView.isSelected = false
        cllSeriesView.isSelected = false
        cllCatchUpView.isSelected = false
        cllFavouriteView.isSelected = false
        cllSportsView.isSelected = false
        cllNotificationView.isSelected = false
        cllLogoutView.isSelected = false
        cllSettingsView.isSelected = false

        cllSearchView.setBackgroundColor(Color.TRANSPARENT)
        cllHome.setBackgroundColor(Color.TRANSPARENT)
        cllLiveTV.setBackgroundColor(Color.TRANSPARENT)
        cllMoviesView.setBackgroundColor(Color.TRANSPARENT)
        cllSeriesView.setBackgroundColor(Color.TRANSPARENT)
        cllCatchUpView.setBackgroundColor(Color.TRANSPARENT)
        cllFavouriteView.setBackgroundColor(Color.TRANSPARENT)
        cllSportsView.setBackgroundColor(Color.TRANSPARENT)
        cllNotificationView.setBackgroundColor(Color.TRANSPARENT)
        cllLogoutView.setBackgroundColor(Color.TRANSPARENT)
        cllSettingsView.setBackgroundColor(Color.TRANSPARENT)
    }

    /* ================= LABELS ================= */
    fun clearLabels() {
        txtSearchMenuLabel.text = ""
        txtHomeMenuLabel.text = ""
        txtLiveTvMenuLabel.text = ""
        txtMoviesMenuLabel.text = ""
        txtSettingsMenuLabel.text = ""
        txtSeriesMenuLabel.text = ""
        txtCatchUpMenuLabel.text = ""
        txtFavouriteMenuLabel.text = ""
        txtSportsMenuLabel.text = ""
        txtNotificationMenuLabel.text = ""
        txtLogout.text = ""
    }

    fun setLabels() {
        txtSearchMenuLabel.text = menuTitles[0]
        txtHomeMenuLabel.text = menuTitles[1]
        txtLiveTvMenuLabel.text = menuTitles[2]
        txtMoviesMenuLabel.text = menuTitles[3]
        txtSeriesMenuLabel.text = menuTitles[4]
        txtCatchUpMenuLabel.text = menuTitles[5]
        txtFavouriteMenuLabel.text = menuTitles[6]
        txtSportsMenuLabel.text = menuTitles[7]
        txtSettingsMenuLabel.text = menuTitles[8]
        txtNotificationMenuLabel.text = menuTitles[9]
        txtLogout.text = menuTitles[10]
    }

    /* ================= FOCUS ================= */
    fun setMenuFocusable(focusable: Boolean) {
        // Requires the inflated layout's root to be a LinearLayout, or the cast throws
        // ClassCastException. Only its direct children are changed.
        val container = getChildAt(0) as LinearLayout
        val count = container.childCount

        for (i in 0 until count) {
            val item = container.getChildAt(i)
            item.isFocusable = focusable
            item.isFocusableInTouchMode = focusable

            // Each child is deselected and loses focus, then markSelected runs again. After the
            // loop, the row for currentSelected is selected whichever child was cleared last.
            if (!focusable) {
                item.isSelected = false
                item.clearFocus()
                markSelected()
            }
            else{
                // The hover drawable assigned on the next line is the background each child ends
                // up with.
                item.setBackgroundColor(Color.TRANSPARENT)
                item.background = ContextCompat.getDrawable(item.context, R.drawable.drawable_menu_hover)
                // Called once per child; it only clears the current item's icon, so repeated calls
                // change nothing further.
                clearSelectedIcon()
            }
        }
    }

    fun requestSelectedFocus() {
        // With NONE, no row requests focus and focus stays where it was.
        when (currentSelected) {
            MENU_SEARCH -> cllSearchView.requestFocus()
            MENU_HOME -> cllHome.requestFocus()
            MENU_LIVE_TV -> cllLiveTV.requestFocus()
            MENU_MOVIES -> cllMoviesView.requestFocus()
            MENU_SERIES -> cllSeriesView.requestFocus()
            MENU_CATCH_UP -> cllCatchUpView.requestFocus()
            MENU_FAVOURITE -> cllFavouriteView.requestFocus()
            MENU_SPORTS -> cllSportsView.requestFocus()
            MENU_SETTINGS -> cllSettingsView.requestFocus()
            MENU_NOTIFICATION -> cllNotificationView.requestFocus()
            MENU_LOGOUT -> cllLogoutView.requestFocus()
        }
    }

    /* ================= DEFAULT ================= */
    fun setupDefaultMenu(position: Int) {
        // Unlike selectItem, this does not call resetSelection, so rows marked earlier stay
        // selected. It sets leftMenusShown to false without animating or hiding labels.
        currentSelected = position
        leftMenusShown = false
        markSelected()
    }

  fun clearSelectedIcon() {
        // Clears the selected flag only on the icon for currentSelected; other icons are left as
        // they are.
        when (currentSelected) {
            MENU_SEARCH -> {civSearch.isSelected = false }
            MENU_HOME -> {civHome.isSelected = false }
            MENU_LIVE_TV -> {civLiveTV.isSelected = false }
            MENU_MOVIES -> {civMovies.isSelected = false }
            MENU_SERIES -> {civSeries.isSelected = false }
            MENU_CATCH_UP -> {civCatchUp.isSelected = false }
            MENU_FAVOURITE -> {civFavourite.isSelected = false }
            MENU_SPORTS -> {civSports.isSelected = false }
            MENU_SETTINGS -> {civSettings.isSelected = false }
            MENU_NOTIFICATION -> {civNotification.isSelected = false }
            MENU_LOGOUT -> {civLogout.isSelected = false }
        }
    }

    /**
     * Receives one of the MENU_* ids on every row click, whether or not the menu is expanded.
     */
    interface MenuItemClickListener {
        fun onMenuItemSelected(menuId: Int)
    }
}
