/*
 * Runs one of several user actions as a suspend lambda whose branch is picked by mode, with first
 * and second cast to whatever that branch needs. Most branches follow the same order: show a
 * loading dialog, make SDK calls on a background dispatcher, then dismiss the dialog and update
 * the screen back on the caller's context. Failures are caught inside each branch and turned into
 * toasts, dialogs or error reports instead of being thrown. The exceptions are mode 24, whose
 * result is the sync call's own return value, and any unknown mode, which throws
 * IllegalArgumentException.
 */
package app.store

import app.activation.ActivationGate
import app.core.ServiceLocator
import app.login.CommitAttempt
import app.login.DeviceManagerCallback as DeviceCallback
import app.core2.SettingCallback
import com.pelnetec.talnenia.ui.SettingActivity
import app.sync3.SyncStatus
import android.view.View
import app.constants.Language as CategoryRequest
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.EditAccountActivity
import com.pelnetec.talnenia.ui.EditNameActivity
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import app.tts4.BaseActivity
import core.CategorySyncBlock
import app.tts4.ErrorReporter2 as ErrorReporter
import app.util9.AppUtil
import app.error.ApiException
import com.pelnetec.talnenia.exception.ApiException as SdkApiException
import app.tts4.SdkInitializer
import app.error.ErrorCode
import app.event.FlagWrapper as ProfileChangedEvent
import org.greenrobot.eventbus.EventBus
import app.vault.UserScope as TaskOwner
import app.countrycode.SetPasswordBinding as ResetPasswordDialog
import app.sync3.ShelfSyncClient as BookRepository
import app.sync3.SyncType
import app.util.ByteUtils
import com.pelnetec.talnenia.network.SessionApi
import ui.toast.ToastUtils as Toasts
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One suspend function object that switches on mode. The modes read their inputs from first and
 * second (the modes that nothing builds are in ActionCoroutinePending).
 */
class ActionCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val mode: Int,
) : suspend (Any?) -> Any? {

    // Callers pass null as the third argument; it is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(first: Any?, second: Any?, unused: Any?, mode: Int) : this(first, second, mode)

    /**
     * The arg parameter is never read. In modes 5, 9 and 10, and for the activity cast in modes 3
     * and 4, the casts sit outside any try, so a wrong type for first or second throws
     * ClassCastException to the caller.
     */
    override suspend fun invoke(arg: Any?): Any? {
        return when (mode) {
        3 -> {
            val activity = first as EditAccountActivity
            try {
                AppUtil.showLoadingDialog(activity, null)
                // A missing or unreadable file throws inside the try. The dialog is then dismissed
                // and the error reported, and no upload is attempted.
                val bytes = File(second as String).readBytes()
                withContext(Dispatchers.IO) {
                    SdkInitializer.requireSdk().api.uploadAvator(bytes)
                    // The stored profile is fetched again for the screens that show it (as a bind does).
                    SdkInitializer.requireSdk().userRepository.refreshLicenses(isLocal = false)
                }
                AppUtil.dismissDialog(activity)
                EventBus.getDefault().post(ProfileChangedEvent(false))
            } catch (e: Throwable) {
                AppUtil.dismissDialog(activity)
                // Unlike mode 4, an SDK ApiException here is both shown as a toast and passed to
                // ErrorReporter, because the report call sits outside the if.
                if (e is SdkApiException) {
                    Toasts.show(e.message)
                }
                ErrorReporter.report(e)
            }
            Unit
        }
        4 -> {
            val activity: BaseActivity = first as EditNameActivity
            try {
                AppUtil.showLoadingDialog(activity, null)
                val name = second as String
                withContext(Dispatchers.IO) {
                    SdkInitializer.requireSdk().api.updateNickName(name)
                    SdkInitializer.requireSdk().userRepository.refreshLicenses(isLocal = false)
                }
                AppUtil.dismissDialog(activity)
                EventBus.getDefault().post(ProfileChangedEvent(false))
                // The activity finishes only on success, so after a failure the user stays on the
                // edit screen with their input.
                activity.finish()
            } catch (e: Throwable) {
                AppUtil.dismissDialog(activity)
                if (e is SdkApiException) {
                    Toasts.show(e.message)
                } else {
                    ErrorReporter.report(e)
                }
            }
            Unit
        }
        5 -> {
            val activity = second as SettingActivity
            val owner = first as TaskOwner
            // As mode 9: the session ends only while it is still the one the screen was opened
            // for, then the app-side logout (SettingCallback kind 0). The activity finishes in
            // either case.
            if (owner.isCurrent()) {
                // The logout runs on Dispatchers.Default. The SettingCallback and finish() that
                // follow run back on the caller's context.
                withContext(Dispatchers.Default) { SdkInitializer.requireSdk().core.tokenProvider.logout() }
                SettingCallback(activity, 0).invoke()
            }
            activity.finish()
            Unit
        }
        9 -> {
            val activity = second as DeviceManagerActivity
            val owner = first as TaskOwner
            // Logout ends the session only while it is still the one the screen was opened for;
            // the app-side logout (DeviceCallback kind 0) follows it. The activity finishes in
            // either case.
            if (owner.isCurrent()) {
                withContext(Dispatchers.Default) { SdkInitializer.requireSdk().core.tokenProvider.logout() }
                DeviceCallback(activity, 0).invoke()
            }
            activity.finish()
            Unit
        }
        10 -> {
            // The argument order is the reverse of mode 9: the attempt comes in first and the
            // activity in second.
            val commitFlow = first as CommitAttempt
            val activity = second as DeviceManagerActivity
            try {
                val changeSet = commitFlow.attempt
                // The device check runs again now that a device may have been freed.
                changeSet.commit(ServiceLocator.current().clientConfig.clientId as String)
                var matched = false
                // The lock covers only reading the attempt's state and comparing generations. The
                // callbacks and finish run after it is released.
                val lock = ActivationGate.lock
                lock.lock()
                try {
                    // Both conditions must hold. For example, a COMMITTED attempt whose generation
                    // is 3 while ActivationGate.generation is now 4 leaves matched false, so the
                    // report and deferred action are skipped and only finish() runs.
                    if (changeSet.state == SyncStatus.COMMITTED && changeSet.generation == ActivationGate.generation) {
                        matched = true
                    }
                } finally {
                    lock.unlock()
                }
                if (matched) {
                    // The success report passes the auth attempt itself and null as its third
                    // argument. When there is no auth attempt, nothing is reported but the
                    // deferred action still runs.
                    commitFlow.authAttempt?.let { it.reporter.report(it, "success", null) }
                    commitFlow.deferredAction?.invoke()
                }
                activity.finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Retrying goes through DeviceCallback kind 1, not through this mode again, and
                // the activity is left open.
                DeviceManagerActivity.showRetryDialog(activity) { DeviceCallback(activity, 1).invoke() }
            }
            Unit
        }
        17 -> resetPassword()
        24 -> syncCategories()
        else -> throw IllegalArgumentException("mode $mode")
    }
    }

    /**
     * first is the dialog and second is a callback that runs only after a successful reset.
     */
    private suspend fun resetPassword(): Any? {
        val dialog = first as ResetPasswordDialog
        try {
            // The check prevents show() from being called again on a dialog that is already
            // visible.
            if (!dialog.loadingDialog.isShowing) {
                dialog.loadingDialog.show()
            }
            val password = ByteUtils.encode(dialog.passwordInput().text.toString())
            val token = dialog.resetToken
            // Without a reset token, the loading dialog is dismissed and the method returns with
            // no request, toast or callback.
            if (token != null) {
                val sdk = SdkInitializer.requireSdk()
                SessionApi(sdk.config, sdk.core.sessionFlow).resetPwd(password, token)
            } else {
                dialog.loadingDialog.dismiss()
                return Unit
            }
            // On success the order is toast, dismiss, then the callback. If second is not a () ->
            // Unit, the cast fails and the failure is handled by the catch below.
            Toasts.show(dialog.context.getString(R.string.password_reseted))
            dialog.loadingDialog.dismiss()
            (second as () -> Unit).invoke()
        } catch (e: Throwable) {
            val loadingDialog = dialog.loadingDialog
            val context = dialog.context
            loadingDialog.dismiss()
            if (e is ApiException) {
                val code = e.code
                // Both user-not-found codes show the same confirm dialog, and its action does
                // nothing.
                if (code == ErrorCode.UserNotExists.code || code == ErrorCode.UserNotExists2.code) {
                    val title = context.getString(R.string.warm_prompt_title)
                    val message = context.getString(R.string.this_account_not_exist)
                    AppUtil.showConfirmDialog(context, title, message, {})
                } else if (code == ErrorCode.InvalidVerificationCode.code) {
                    // A wrong code is shown inline under the code input instead of as a toast or
                    // dialog.
                    dialog.codeErrorTextView.visibility = View.VISIBLE
                    dialog.codeInputView!!.isSelected = true
                    dialog.codeErrorTextView.text = context.getString(R.string.invalid_verification_code)
                } else {
                    Toasts.show(e.message)
                }
            } else {
                // Exceptions other than ApiException are reported but not shown to the user.
                ErrorReporter.report(e)
            }
        }
        return Unit
    }

    private suspend fun syncCategories(): Any? {
        val bookRepository = first as BookRepository
        val request = second as CategoryRequest
        // The request is passed twice, once as the sync argument and once to CategorySyncBlock,
        // whose third argument is null. Whatever runSyncRequest returns becomes this mode's
        // result.
        return bookRepository.runSyncRequest(
            SyncType.SYNC_BOOK_CATEGORY_DATA,
            request,
            CategorySyncBlock(bookRepository, request, null)
        )
    }

}
