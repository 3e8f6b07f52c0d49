package app.ui

import android.app.Dialog
import android.view.View

/**
 * A dialog button action picked by [index], run through CallbackAdapter kind 3. The only one the app
 * builds, 29 (the "Google Pay not available" notice), just closes the dialog.
 */
class IndexedAction(private val index: Int) : (Dialog, View, Int) -> Any? {

    override fun invoke(dialog: Dialog, view: View, which: Int): Any? = when (index) {
        29 -> dialog.dismiss()
        else -> throw IllegalArgumentException("unknown index $index")
    }
}
