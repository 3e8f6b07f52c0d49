package app.callback

import android.view.View

/** Hears how a dialog was answered: the tapped view, the action ("" when none) and its data. */
fun interface DialogResultCallback {
    fun onResult(view: View, action: String, data: String)
}
