package dialog

import android.app.Activity
import android.app.AlertDialog

class CustomDialog {

    /** Collects the dialog's texts and actions, then shows it as an AlertDialog. */
    class Builder {
        private var title = ""
        private var message = ""
        private var positive: Pair<String, () -> Unit>? = null
        private var negative: Pair<String, () -> Unit>? = null
        private var cancelable = true

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(text: String, action: () -> Unit) = apply { positive = text to action }

        fun setNegativeButton(text: String, action: () -> Unit) = apply { negative = text to action }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun show(activity: Activity): AlertDialog {
            val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
            positive?.let { (text, action) -> builder.setPositiveButton(text) { _, _ -> action() } }
            negative?.let { (text, action) -> builder.setNegativeButton(text) { _, _ -> action() } }
            return builder.show()
        }
    }
}
