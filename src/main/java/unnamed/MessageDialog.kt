/*
 * Collects the title, message and buttons in a Builder whose setters return it for chaining. Its
 * show passes the Builder to a private instance, which turns it into a new AlertDialog on each
 * call.
 */
package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** A message with up to two buttons. */
class MessageDialog private constructor(private val builder: Builder) {

    class Builder {
        internal var title: String? = null
        internal var message: String? = null
        internal var positive: Pair<String, () -> Unit>? = null
        internal var negative: String? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setMessage(message: String) = apply { this.message = message }
        fun setPositiveButton(text: String, onClick: () -> Unit) = apply { positive = text to onClick }
        fun setNegativeButton(text: String) = apply { negative = text }
        fun show(activity: Activity) = MessageDialog(this).show(activity)
    }

    private fun show(activity: Activity) {
        val dialog = AlertDialog.Builder(activity).setTitle(builder.title).setMessage(builder.message)
        // Only the buttons that were set are added.
        builder.positive?.let { (text, onClick) -> dialog.setPositiveButton(text) { _, _ -> onClick() } }
        // A null listener still closes the dialog on click, since AlertDialog buttons dismiss it.
        builder.negative?.let { dialog.setNegativeButton(it, null) }
        dialog.show()
    }
}
