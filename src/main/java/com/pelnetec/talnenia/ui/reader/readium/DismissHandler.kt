/*
 * Routes a dialog's dismissal to one of the activity's reset paths, chosen by an integer code
 * fixed at construction.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.DialogInterface

/**
 * Écouteur de fermeture partagé par les dialogues du lecteur ;
 * [dismissAction] choisit la remise en état à effectuer.
 */
class DismissHandler(
    private val activity: ReadiumReaderActivity,
    private val dismissAction: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Codes 1 and 2 behave the same; code 3 clears the TOC state before calling
        // onDialogClosed; any other value, including a negative one, calls onSheetClosed.
        when (dismissAction) {
            // Code 0 only clears openDialog and calls no close callback.
            0 -> activity.openDialog = null
            1 -> {
                activity.onDialogClosed()
            }

            2 -> {
                activity.onDialogClosed()
            }

            3 -> {
                activity.isTocOpen = false
                activity.tocDialog = null
                activity.onTocDismissed()
                activity.onDialogClosed()
            }

            else -> {
                activity.onSheetClosed()
            }
        }
    }
}
