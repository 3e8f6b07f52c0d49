package com.ralterix.lib.widget.dialog

import android.content.Context
import android.widget.Toast
import com.ralterix.lib.api.R

/**
 * The one loading dialog that a request shows while it runs; a new one replaces the one showing.
 */
object LoadingDialog {
    private var dialog: app.dialog.LoadingDialog? = null

    /** Shows the loading dialog over [context], which must be an activity, with [message]. */
    @JvmStatic
    fun showDialog(context: Context, message: String) {
        dismissDialog()
        val loading = app.dialog.LoadingDialog(context, 0)
        loading.setCancelable(false)
        loading.show()
        loading.contentTextView.text = message
        dialog = loading
    }

    /** Tells the user that there is no network, in place of the loading dialog. */
    @JvmStatic
    fun showNoNetwork(context: Context) {
        Toast.makeText(context, R.string.no_network_connect, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun dismissDialog() {
        val loading = dialog ?: return
        dialog = null
        if (loading.isShowing) {
            loading.dismiss()
        }
    }
}
