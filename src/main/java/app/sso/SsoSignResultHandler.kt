/*
 * Turns the activity result of a sign request into a ProtectedBookAction, writes one log line for
 * it and passes it to the callback. An "errorReason" extra takes precedence over everything else.
 * Otherwise, the result succeeds only with RESULT_OK and a non-empty "signature". Any other result
 * becomes a cancelled or transport error.
 */
package app.sso

import android.app.Activity
import android.content.Intent
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import app.entity.NativeSsoEntry
import app.entity.ProtectedBookAction

class SsoSignResultHandler(
    private val manager: SsoSessionManager,
    private val request: NativeSsoEntry,
    private val requestId: String,
    private val startTime: Long,
    private val callback: (ProtectedBookAction) -> Unit,
) : (Int, Intent?) -> Unit {

    override fun invoke(resultCode: Int, data: Intent?) {
        // Missing extras, or a null intent, become "" rather than null.
        val errorReason = data?.getStringExtra("errorReason").orEmpty()
        val errorMessage = data?.getStringExtra("errorMessage").orEmpty()
        // The branch depends on whether the extra is present, not on its value. An empty or
        // unrecognized reason therefore still yields an error.
        val result = if (data?.hasExtra("errorReason") == true) {
            // The match is against exact enum names. A value such as "Foo" falls back to Unknown.
            val reason = AuthErrorReason.entries.firstOrNull { it.name == errorReason } ?: AuthErrorReason.Unknown
            ProtectedBookAction(
                authError = AuthError(
                    source = AuthErrorSource.SsoTransport,
                    reason = reason,
                    message = errorMessage.ifEmpty { "来源返回错误 $errorReason" },
                    detail = "",
                ),
            )
        } else {
            val signature = data?.getStringExtra("signature").orEmpty()
            // The signature becomes the action's key only when both conditions hold.
            if (resultCode == Activity.RESULT_OK && signature.isNotEmpty()) {
                ProtectedBookAction(key = signature)
            } else {
                // RESULT_OK with no signature counts as a user cancellation, the same as
                // RESULT_CANCELED. Any other code, such as 2, is TransportFailed.
                val reason = if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    AuthErrorReason.UserCancelled
                } else {
                    AuthErrorReason.TransportFailed
                }
                ProtectedBookAction(
                    authError = AuthError(
                        source = AuthErrorSource.SsoTransport,
                        reason = reason,
                        message = "来源未返回签名结果：resultCode=$resultCode",
                        detail = "",
                    ),
                )
            }
        }
        // The log uses the raw resultCode, and it is written before the callback runs.
        manager.logResult("sign", request.sourcePackage, requestId, startTime, result.authError, resultCode)
        callback(result)
    }
}
