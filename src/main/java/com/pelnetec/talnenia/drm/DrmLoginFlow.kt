/*
 * Resolves an SSO login intent and hands it to the callback, showing a short toast instead of
 * throwing when resolution fails.
 */
package com.pelnetec.talnenia.drm

import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.R
import app.login.SsoLoginLauncher
import ui.toast.ToastUtils
import java.util.concurrent.CancellationException

class DrmLoginFlow {
    suspend fun completeSsoLogin(
        callback: (Intent) -> Unit,
        context: Context,
        intent: Intent,
        silent: Boolean,
    ) {
        try {
            val result = SsoLoginLauncher.resolveLoginIntent(context, intent, silent)
            callback(result)
        } catch (e: CancellationException) {
            // Rethrown so the calling coroutine still stops rather than showing the toast.
            throw e
        } catch (e: Exception) {
            ToastUtils.showShort(R.string.credential_storage_unavailable_retry)
        }
    }

}
