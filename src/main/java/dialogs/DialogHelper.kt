package dialogs

import android.app.AlertDialog
import dialog.AlertDialogBuilder
import java.util.WeakHashMap

/**
 * Shows the app's message boxes described by an [AlertDialogBuilder]. [create] hands out a
 * [DialogHandle] before the box is shown (so the builder's button actions can close it), and
 * [show] puts the shown dialog into that handle.
 */
object DialogHelper {
    private val handles = WeakHashMap<AlertDialogBuilder, DialogHandle>()

    /** The handle of the dialog that [show] will build from [builder]. */
    @JvmStatic
    fun create(builder: AlertDialogBuilder): DialogHandle =
        synchronized(handles) { handles.getOrPut(builder) { DialogHandle() } }

    @JvmStatic
    fun show(builder: AlertDialogBuilder): AlertDialog {
        val dialog = builder.show()
        synchronized(handles) { handles.remove(builder) }?.dialog = dialog
        return dialog
    }
}

/** The dialog shown for one builder; empty until it is shown. */
class DialogHandle {
    var dialog: AlertDialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }
}
