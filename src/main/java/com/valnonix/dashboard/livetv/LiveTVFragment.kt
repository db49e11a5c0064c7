/*
 * Menu id 13 section, shown as side_menu_items entry 2.
 */
package com.valnonix.dashboard.livetv

import base.SectionFragment

class LiveTVFragment : SectionFragment(13) {
    companion object {
        fun newInstance() = LiveTVFragment()
    }
}
