/*
 * Placeholder dashboard section that shows one text line picked by its menu id. It always allows
 * the side menu, and on back it pops its own child fragments.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nio.ppsnio.player.R
import common.BackPressHandler

/** A dashboard section showing its title from side_menu_items; menuId is its LeftMenuView id. */
open class SectionFragment(private val menuId: Int) : Fragment(), FragmentBackHandler, BackPressHandler {

    /**
     * Ids start at 11, so Home's 12 reads entry 1. An id below 11, or one past the end of the
     * array, throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = resources.getStringArray(R.array.side_menu_items)[menuId - 11] }

    override fun canOpenMenu() = true

    override fun handleBackPress() = childFragmentManager.popBackStackImmediate()
}
