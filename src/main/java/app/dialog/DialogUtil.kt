package app.dialog

import dialog.AlertDialogBuilder

/** Shows the app's message boxes. */
object DialogUtil {
    @JvmStatic
    fun showMessageBox(builder: AlertDialogBuilder) {
        builder.show()
    }
}
