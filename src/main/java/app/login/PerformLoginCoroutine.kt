/*
 * Runs a password login as a suspending step. It shows the progress dialog, prepares the account
 * repository under preparationId, logs in, and passes a non-empty token to sessionController,
 * which later reports success. When no token comes back or an error is thrown, it reports the
 * failure to the attempt, dismisses the dialog, shows a message and calls onResult(false).
 */
package app.login

import analytics.AuthAttempt
import analytics.AuthErrorInfo as AuthFailure
import android.app.Dialog
import app.error.ApiException
import app.error.ErrorCode
import app.tts4.BaseActivity
import app.core.ServiceLocator
import app.dialog.RegisterTipDialog as TipDialog
import app.holder.AppStateHolder as LoginFlow
import app.ui2.toErrorInfo
import ui.toast.ToastUtils as Toasts
import com.pelnetec.talnenia.R
import java.net.SocketException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 密码登录流程：准备 → 取令牌 → 提交会话确认。
 */
internal suspend fun LoginFlow.performLogin(
    preparationId: Long,
    account: String,
    password: String,
    attempt: AuthAttempt?,
    onResult: (Boolean) -> Unit,
    context: BaseActivity,
) {
    val dialog: Dialog? = progressDialog
    try {
        // The dialog is shown only when it is not already visible, so a repeated login does not
        // show it twice.
        dialog?.run { if (!isShowing) show() }
        ServiceLocator.current().accountRepository.prepare(preparationId)
        // prepare can suspend, and a later call may start a newer preparation in the meantime.
        // When the id no longer matches, the thrown exception lands in the first catch, which
        // cancels the attempt and dismisses the dialog.
        if (ServiceLocator.current().accountRepository.currentPreparationId() != preparationId) {
            throw CancellationException("login preparation superseded")
        }
        val repository = ServiceLocator.current().accountRepository
        val token = repository.login(account, password)?.accessToken
        // The token is missing when login returns null or when its accessToken is null or empty.
        if (!token.isNullOrEmpty()) {
            // On success, onResult is stored for later rather than called here, and the dialog
            // stays open while the session check runs.
            resultCallback = onResult
            sessionController.value.submitToken(token, preparationId, attempt)
            return
        }
        if (attempt != null) {
            attempt.reporter.report(attempt, "failure", AuthFailure("authentication", "unknown", "client:missing_token"))
        }
        dialog?.dismiss()
        Toasts.show(R.string.login_failed)
        onResult(false)
    } catch (e: CancellationException) {
        // A timeout is reported as a failure with the fixed code wdauth. Any other cancellation
        // only cancels the attempt.
        if (e is TimeoutCancellationException) {
            if (attempt != null) {
                attempt.reporter.report(attempt, "failure", toErrorInfo("authentication", "wdauth", e))
            }
        } else {
            attempt?.cancel()
        }
        dialog?.dismiss()
        // The exception is rethrown so that cancellation keeps spreading to the caller's
        // coroutine.
        throw e
    } catch (e: Exception) {
        // The failure code depends on whether the auth config is in wdauth mode.
        val code = if (ServiceLocator.current().authConfig.isWdAuth()) "wdauth" else "legacy"
        if (attempt != null) {
            attempt.reporter.report(attempt, "failure", toErrorInfo("authentication", code, e))
        }
        onResult(false)
        dialog?.dismiss()
        when (e) {
            is ApiException -> {
                // A deleting account shows a toast. An unknown user or a wrong password opens a
                // tip dialog. Any other API error shows the server's message.
                if (e.code == ErrorCode.UserDeleting.code) {
                    Toasts.show(R.string.account_deleting)
                } else if (e.code == ErrorCode.UserNotExists.code
                    || e.code == ErrorCode.UserNotExists2.code
                    || e.code == ErrorCode.PasswordNotMatch.code) {
                    TipDialog(context, 0).apply {
                        show()
                        setTipTitle(context.getString(R.string.login_failed))
                        setTipText(context.getString(R.string.account_or_password_not_correct))
                    }
                } else {
                    Toasts.showText(e.message)
                }
            }

            is SocketException -> {
                Toasts.showText(context.getString(R.string.no_network_connect))
            }
            else -> Toasts.showText(context.getString(R.string.login_failed))
        }
    }
}
