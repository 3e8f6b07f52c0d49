/*
 * Resets a user's password from the set-password screen. It reads the first password field,
 * encodes it with ByteUtils, pairs it with the verification code from the launching intent, and
 * sends both through SessionApi.resetPwd. A non-cancelable loading dialog covers the request and
 * is dismissed on every exit path. On success, a tip dialog is shown, and its dismissal hands the
 * UserScope back to the activity. Known ApiException codes map to prompts or an inline field
 * error, other API errors to a toast, and non-API failures to ErrorReporter2.
 */
package app.core2

import android.view.View
import android.widget.TextView
import app.dialog.RegisterTipDialog
import app.error.ApiException
import app.error.ErrorCode
import app.model.LibBaseData
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.network.SessionApi
import app.util.ByteUtils
import app.vault.UserScope
import app.util9.AppUtil as DialogUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.SetPasswordActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope as a0_2
import ui.toast.ToastUtils

class SetPasswordCoroutine(
    private val activity: SetPasswordActivity,
    private val model: UserScope,
    private val mode: Int,
) {
    // Submits the new password (mode 1; mode 0, which nothing builds, is in SetPasswordCoroutinePending).
    suspend operator fun invoke(scope: a0_2?) {
        // With only an else branch, every value of mode takes this same path.
        when (mode) {
            else -> try {
                // setCancelable(false) stops a back press from closing the loading dialog while
                // the request is in flight.
                DialogUtils.showLoadingDialog(activity, null).setCancelable(false)
                // If the form is null, checkNotNull throws IllegalStateException, which the
                // generic Exception handler below sends to ErrorReporter2.
                val code: String = checkNotNull(activity.passwordForm).getPassword1().text.toString()
                // A missing extra becomes an empty string rather than null, so the request is
                // still sent.
                val entitlements = activity.intent.getStringExtra("resetPasswordVerificationCode") ?: ""
                // Only first and second are read below, so the null and 14 arguments never reach
                // resetPwd.
                val taskModel = LibBaseData(
                    ByteUtils.encode(code),
                    entitlements,
                    null, 14
                )
                model.ensureCurrent()
                val sdk = SdkInitializer.requireSdk()
                // Any ApiException thrown by this suspending call lands in the catch blocks below,
                // after the loading dialog is dismissed.
                SessionApi(sdk.config, sdk.core.sessionFlow).resetPwd(taskModel.first, taskModel.second)
                DialogUtils.dismissDialog(activity)
                RegisterTipDialog(activity, 0).apply {
                    // The listener is attached before show, so any dismissal of the tip triggers
                    // onPasswordReset.
                    setOnDismissListener { activity.onPasswordReset(model) }
                    show()
                    setTipTitle(activity.getString(R.string.change_password_success))
                    setTipText(activity.getString(R.string.new_password_apply_to_bible_and_book))
                }
            } catch (e: CancellationException) {
                DialogUtils.dismissDialog(activity)
                throw e
            } catch (e: Exception) {
                DialogUtils.dismissDialog(activity)
                when (e) {
                    is ApiException -> {
                        when (e.code) {
                            // Both not-exists codes share one prompt.
                            ErrorCode.UserNotExists.code,
                            ErrorCode.UserNotExists2.code -> {
                                DialogUtils.showConfirmDialog(
                                    activity,
                                    activity.getString(R.string.warm_prompt_title),
                                    activity.getString(R.string.this_account_not_exist),
                                    {}
                                )
                            }

                            ErrorCode.InvalidVerificationCode.code -> {
                                DialogUtils.showConfirmDialog(
                                    activity,
                                    activity.getString(R.string.warm_prompt_title),
                                    activity.getString(R.string.invalid_verification_code),
                                    {}
                                )
                            }

                            // Instead of a dialog, the field is marked selected and the inline tip
                            // is revealed, keeping the user on the screen to retry.
                            ErrorCode.SameAsOldPassword.code -> {
                                checkNotNull(activity.passwordForm).getPassword1().isSelected = true
                                val tipTextView = checkNotNull(activity.passwordForm).rootView
                                    .findViewById<TextView>(R.id.password_error_tip_TextView)
                                tipTextView.visibility = View.VISIBLE
                                tipTextView.setText(R.string.new_password_not_same_old)
                            }

                            // Shows the same text as InvalidVerificationCode, but confirming
                            // finishes the activity.
                            ErrorCode.RegisterVerificationCodeInvalid.code -> {
                                DialogUtils.showConfirmDialog(
                                    activity,
                                    activity.getString(R.string.warm_prompt_title),
                                    activity.getString(R.string.invalid_verification_code),
                                    { activity.finish() }
                                )
                            }

                            else -> ToastUtils.showShortText(e.message)
                        }
                    }

                    else -> {
                        // Non-API failures are only reported, and no message is shown to the user
                        // here.
                        ErrorReporter2.reportError(e)
                    }
                }
            }
        }
    }
}
