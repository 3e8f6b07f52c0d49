package app.store

import android.content.Intent
import android.net.Uri
import app.browserswitch.ReturnCanceled
import app.browserswitch.ReturnSuccess

/**
 * A browser switch waiting for the payment page to return to the app at [returnUrl]. The page comes back
 * to `<returnUrl>/onetouch/v1/success` or `.../cancel`; [deliverResult] hands a successful return to the
 * tokenizer, which reports to the given PaymentTokenHandler.
 */
class BrowserSwitchRequest(
    val returnUrl: String,
    val deliverResult: (ReturnSuccess, PaymentTokenHandler) -> Unit
) {
    /** True when [intent] comes back to this request: same scheme and host, and its success or cancel page. */
    fun matches(intent: Intent): Boolean {
        val data = intent.data ?: return false
        val base = Uri.parse(returnUrl)
        val basePath = base.path?.trimEnd('/') ?: ""
        return !base.scheme.isNullOrBlank() && !base.host.isNullOrBlank() &&
            base.scheme.equals(data.scheme, ignoreCase = true) &&
            base.host.equals(data.host, ignoreCase = true) &&
            (data.path == "$basePath$SUCCESS_PATH" || data.path == "$basePath$CANCEL_PATH")
    }

    /** Reads a matching return: the success page gives ReturnSuccess, anything else ReturnCanceled. */
    val parseResult: (Intent) -> ReturnResult = { intent ->
        val data = intent.data
        if (data != null && data.path?.endsWith(SUCCESS_PATH) == true) ReturnSuccess(data) else ReturnCanceled
    }

    companion object {
        private const val SUCCESS_PATH = "/onetouch/v1/success"
        private const val CANCEL_PATH = "/onetouch/v1/cancel"
    }
}
