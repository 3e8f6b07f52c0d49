package app.dialog

import android.app.Dialog

/** Receives the name that CreateBookGroupDialog's user confirmed for a new shelf group. */
interface OnBookGroupCreateListener {
    fun onConfirm(dialog: Dialog, name: String)
}
