/*
 * Dialog builder that records each setting as a lambda. At show time it replays them in call order
 * on a fresh AlertDialog.Builder, so one Builder can show several identical dialogs.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog

class CustomDialog {

    /** Collects the dialog's settings, then shows them as an AlertDialog. */
    class Builder {
        private val settings = mutableListOf<AlertDialog.Builder.() -> Unit>()

        fun setTitle(title: String) = apply { settings += { setTitle(title) } }

        fun setMessage(message: String) = apply { settings += { setMessage(message) } }

        /**
         * The action runs on the button click, and AlertDialog dismisses itself after it.
         */
        fun setPositiveButton(text: String, action: () -> Unit) = apply { settings += { setPositiveButton(text) { _, _ -> action() } } }

        fun setNegativeButton(text: String, action: () -> Unit) = apply { settings += { setNegativeButton(text) { _, _ -> action() } } }

        fun setCancelable(cancelable: Boolean) = apply { settings += { setCancelable(cancelable) } }

        fun show(activity: Activity): AlertDialog = AlertDialog.Builder(activity).apply { settings.forEach { it() } }.show()
    }
}
