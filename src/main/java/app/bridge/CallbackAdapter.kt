package app.bridge

import android.app.Dialog
import android.view.View
import app.core2.QueryDriver

/**
 * Serves several callbacks at once; [kind] tells which one an instance stands for
 * and [target] holds the object it forwards to.
 */
class CallbackAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : QueryDriver {

    override fun onDialogViewClick(dialog: Dialog, view: View, which: Int) {
        (target as (Dialog, View, Int) -> Any?).invoke(dialog, view, which)
    }

    fun l() {}
}
