package app.browserswitch

import android.net.Uri
import app.store.ReturnResult

/** The payment page returned to the app with [uri]. */
data class ReturnSuccess(val uri: Uri) : ReturnResult
