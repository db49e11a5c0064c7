/*
 * Menu id 19 section, shown as side_menu_items entry 8.
 */
package com.valnonix.settings

import base.SectionFragment

class SettingFragment : SectionFragment(19) {
    companion object {
        fun newInstance() = SettingFragment()
    }
}
