package app.core2

import android.app.Dialog
import android.view.View

/** Hears a tap on one of a dialog's views; [which] tells the dialog's views apart. */
fun interface QueryDriver {
    fun onDialogViewClick(dialog: Dialog, view: View, which: Int)
}
