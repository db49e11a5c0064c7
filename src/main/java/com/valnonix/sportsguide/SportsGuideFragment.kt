/*
 * Menu id 18 section, shown as side_menu_items entry 7.
 */
package com.valnonix.sportsguide

import base.SectionFragment

class SportsGuideFragment : SectionFragment(18)
