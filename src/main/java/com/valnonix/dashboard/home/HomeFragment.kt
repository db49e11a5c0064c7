package com.valnonix.dashboard.home

import base.SectionFragment

/**
 * Menu id 12 section, side_menu_items entry 1; the dashboard opens on it.
 */
class HomeFragment : SectionFragment(12) {
    companion object {
        fun newInstance() = HomeFragment()
    }
}
