/*
 * Menu id 15 section, shown as side_menu_items entry 4.
 */
package com.valnonix.dashboard.series

import base.SectionFragment

class SeriesFragment : SectionFragment(15) {
    companion object {
        fun newInstance() = SeriesFragment()
    }
}
