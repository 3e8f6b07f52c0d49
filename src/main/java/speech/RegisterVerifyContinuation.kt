/*
 * Runs one registration request as a coroutine body. invoke starts the private suspend run with
 * the caller's continuation, so it either suspends or returns its result at once. run opens an
 * analytics attempt, shows a loading dialog on the main thread and sends the request. It then
 * records success or failure and switches back to the main thread. There it dismisses the dialog
 * and hands over the outcome only if no newer request has since replaced this one.
 */
package speech

import analytics.AuthAnalytics
import analytics.AuthErrorInfo
import analytics.LoginMethod
import analytics.PromptSource
import android.app.Activity
import app.countrycode.SetPasswordBinding
import com.pelnetec.talnenia.exception.ApiException
import app.login.LoginHelpers
import app.tts4.SdkInitializer
import app.util.ByteUtils
import app.util9.AppUtil as DialogUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.network.SessionApi
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CancellationException
import ui.toast.ToastUtils

/**
 * The registration submit of RegisterActivity's password step: sends the signed account and password with
 * the verification-code token, reports the attempt to [source] and closes the screen with RESULT_OK on
 * success. A result of a request that is no longer the latest ([requestId] != LoginHelpers.timestamp) is
 * dropped. [onResult] gets whether the registration went through.
 */
class RegisterVerifyContinuation(
    private val binding: SetPasswordBinding,
    private val password: String,
    confirmPassword: String,
    private val source: AuthAnalytics,
    private val loginMethod: LoginMethod,
    private val verifyToken: String,
    private val requestId: Long,
    private val account: String,
    private val onResult: (Boolean) -> Unit,
    completion: Continuation<*>?,
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun run() {
        val activity = binding.activity
        val attempt = source.beginAttempt(loginMethod, PromptSource.Manual, null)
        // The dialog cannot be cancelled, so the user cannot leave it while the request is in
        // flight.
        withContext(Dispatchers.Main) { DialogUtils.showLoadingDialog(activity, null).setCancelable(false) }
        val succeeded = try {
            val sdk = SdkInitializer.requireSdk()
            SessionApi(sdk.config, sdk.core.sessionFlow)
                .registration(ByteUtils.signAccount(account, password), verifyToken)
            source.finish(attempt, "success", null)
            true
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops and is not counted as a failed
            // registration.
            throw e
        } catch (e: Exception) {
            // An ApiException reports its errno (1001 gives "1001"); any other error reports its
            // class, so an IOException gives "client:IOException".
            val code = (e as? ApiException)?.errno?.toString() ?: ("client:" + e.javaClass.simpleName)
            source.finish(attempt, "failure", AuthErrorInfo("register", "request_failed", code))
            false
        }
        withContext(Dispatchers.Main) {
            DialogUtils.dismissDialog(activity)
            // The dialog is dismissed before this check, so a request that has been replaced still
            // clears its dialog but delivers no result.
            if (requestId != synchronized(LoginHelpers.lock) { LoginHelpers.timestamp }) return@withContext
            onResult(succeeded)
            if (succeeded) {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            } else {
                ToastUtils.showToast(R.string.login_failed)
            }
        }
    }
}
