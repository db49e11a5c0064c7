/*
 * Section fragment for menu id 16, shown as side_menu_items entry 5.
 */
package com.valnonix.dashboard.catchup

import base.SectionFragment

class CatchUpFragment : SectionFragment(16) {
    companion object {
        fun newInstance() = CatchUpFragment()
    }
}
