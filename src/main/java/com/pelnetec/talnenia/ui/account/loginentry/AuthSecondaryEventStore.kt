package com.pelnetec.talnenia.ui.account.loginentry

import android.app.Activity
import app.error.ApiException
import app.compat.AndroidUtils
import app.util9.AppUtil
import com.pelnetec.talnenia.R

/**
 * The login entry screen's secondary feedback: the loading dialog shown while a login runs, and the
 * text shown for a failed one.
 */
class AuthSecondaryEventStore {
    /** The activity whose loading dialog is showing, if any. */
    private var loadingOwner: Activity? = null

    /** Shows the loading dialog on [activity]; cancelling it (back key) runs [onCancel]. */
    fun showDialogLoading(activity: Activity, onCancel: () -> Unit) {
        val dialog = AppUtil.showLoadingDialog(activity, null)
        dialog.setOnCancelListener { onCancel() }
        loadingOwner = activity
    }

    fun dismissDialogLoading() {
        val owner = loadingOwner ?: return
        loadingOwner = null
        AppUtil.dismissDialog(owner)
    }

    /** The server's message for an API error, otherwise the generic login failure text. */
    fun localizedMessage(error: Exception): String {
        val serverMessage = (error as? ApiException)?.message
        return if (!serverMessage.isNullOrBlank()) serverMessage
        else AndroidUtils.getAppString(R.string.login_failed)
    }
}
