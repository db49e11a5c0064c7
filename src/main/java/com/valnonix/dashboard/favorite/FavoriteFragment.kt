/*
 * Menu id 17 section; its text is side_menu_items entry 6.
 */
package com.valnonix.dashboard.favorite

import base.SectionFragment

class FavoriteFragment : SectionFragment(17) {
    companion object {
        fun newInstance() = FavoriteFragment()
    }
}
