package com.bumptech.glide

import android.content.Context
import app.dialog.LoadingDialog

/** The app's small static helpers under this merged name. */
object e_2 {
    /** New loading-dialog options for [context]: cancelable, no text of its own. */
    @JvmStatic
    fun i0(context: Context): LoadingDialog.Builder = LoadingDialog.Builder(context)
}
