/*
 * Menu id 14 section, shown as side_menu_items entry 3.
 */
package com.valnonix.dashboard.movies

import base.SectionFragment

class MoviesFragment : SectionFragment(14) {
    companion object {
        fun newInstance() = MoviesFragment()
    }
}
