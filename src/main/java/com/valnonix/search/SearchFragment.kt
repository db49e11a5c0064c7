/*
 * Menu id 11 section, reading side_menu_items entry 0, the lowest id.
 */
package com.valnonix.search

import base.SectionFragment

class SearchFragment : SectionFragment(11)
