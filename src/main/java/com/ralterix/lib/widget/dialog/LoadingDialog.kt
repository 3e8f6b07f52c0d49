package com.ralterix.lib.widget.dialog

import android.content.Context
import android.widget.Toast
import app.util9.AppUtil
import com.ralterix.lib.api.R

/**
 * The one loading dialog that a request shows while it runs, through AppUtil's per-screen loading
 * dialog; a new one replaces the one showing.
 */
object LoadingDialog {
    private var context: Context? = null

    /** Shows the loading dialog over [context], which must be an activity, with [message]. */
    @JvmStatic
    fun showDialog(context: Context, message: String) {
        dismissDialog()
        AppUtil.showLoadingDialog(context, message).setCancelable(false)
        this.context = context
    }

    /** Tells the user that there is no network, in place of the loading dialog. */
    @JvmStatic
    fun showNoNetwork(context: Context) {
        Toast.makeText(context, R.string.no_network_connect, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun dismissDialog() {
        val shown = context ?: return
        context = null
        AppUtil.dismissDialog(shown)
    }
}
