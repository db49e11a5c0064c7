/*
 * Menu id 20 section, shown as side_menu_items entry 9.
 */
package com.valnonix.dashboard.notification

import base.SectionFragment

class NotificationFragment : SectionFragment(20) {
    companion object {
        fun newInstance() = NotificationFragment()
    }
}
