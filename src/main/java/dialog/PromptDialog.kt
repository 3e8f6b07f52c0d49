package dialog

import android.app.AlertDialog
import android.view.Window

/**
 * The app's message box for a prepared [AlertDialogBuilder]: [show] opens it (once at a time),
 * [isShowing] tells whether it is on screen, and the dismiss listener runs when it closes.
 */
class PromptDialog(private val options: AlertDialogBuilder) {

    private var dialog: AlertDialog? = null
    private var onDismiss: (() -> Unit)? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /** The shown dialog's window; null before [show]. */
    val window: Window?
        get() = dialog?.window

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
        dialog?.setOnDismissListener { listener() }
    }

    fun show() {
        if (isShowing) return
        val shown = options.show()
        onDismiss?.let { listener -> shown.setOnDismissListener { listener() } }
        dialog = shown
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
