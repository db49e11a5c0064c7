/*
 * Hand-written view binding that inflates activity_dashboard and looks up its five views once.
 * Because each property is non-null, a missing id fails with a NullPointerException when the
 * binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.nio.ppsnio.player.R
import com.valnonix.views.LeftMenuView

/** View binding for layout activity_dashboard. */
class ActivityDashboardBinding private constructor(val root: View) {
    val leftMenu: LeftMenuView = root.findViewById(R.id.leftMenu)
    val imgMenuHeaderLogo: ImageView = root.findViewById(R.id.imgMenuHeaderLogo)
    val bluePlayerView: FrameLayout = root.findViewById(R.id.bluePlayerView)
    val transView: View = root.findViewById(R.id.transView)
    val browseFrame: FrameLayout = root.findViewById(R.id.browseFrame)

    companion object {
        // With a null parent, the root's layout_ attributes are not applied until the view gets a
        // parent, for example through setContentView.
        fun inflate(inflater: LayoutInflater) =
            ActivityDashboardBinding(inflater.inflate(R.layout.activity_dashboard, null, false))
    }
}
