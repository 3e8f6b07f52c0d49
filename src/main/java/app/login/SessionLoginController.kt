/*
 * Confirms a login session after a token is obtained. submitToken first turns the token into a
 * pending activation store through the repository. startDeviceCheck then commits that store with
 * the client id in a coroutine bound to the activity's lifecycle. The success callback runs at
 * most once, and only when the store is COMMITTED and its generation matches ActivationGate.
 * cancelSession is the shared teardown. It runs on destroy, when the progress dialog is cancelled,
 * at the start of every submitToken and from the error dialog's cancel paths.
 */
package app.login

import analytics.AuthAttempt
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.sync3.SyncStatus as ActivationState
import app.activation.ActivationGate
import app.error.ApiException
import app.error.ErrorCode
import app.dispatchers.AppDispatchers
import app.core.ServiceLocator
import app.diagnostics.FailureCause
import app.entity.Token
import app.dialog.LoadingDialog
import app.ui2.toErrorInfo
import app.status.ResultStatus
import ui.toast.ToastUtils as Toasts
import app.tracing.CheckCause
import app.tracing.HostFactory
import app.tracing.Outcome
import app.tracing.Phase
import app.tracing.Role
import app.tracing.TraceHost as SessionAuthHost
import app.vault.SessionGuard
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelnetec.talnenia.R
import download.HandoverStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/**
 * 登录期会话确认控制器。
 *
 * 持有设备校验协程与暂存事实，在 Activity 销毁时取消协程并清理暂存事实。
 */
class SessionLoginController(
    private val activity: Activity,
    private val progressDialog: LoadingDialog,
    private val callback: () -> Unit,
) : DefaultLifecycleObserver {
    /**
     * The activity must also be a LifecycleOwner, or construction throws a ClassCastException.
     */
    private val lifecycleOwner = activity as LifecycleOwner
    /**
     * Set by submitToken. While it is null, startDeviceCheck does nothing.
     */
    private var pendingAttempt: HandoverStore? = null
    private var session: SessionAuthHost? = null
    private var job: Job? = null
    private var attemptId: AuthAttempt? = null
    /**
     * Set to true just before the callback runs. It blocks a second delivery and keeps
     * cancelSession from abandoning a session that was already delivered.
     */
    private var delivered = false
    private var errorDialog: AlertDialog? = null
    private var commitKey: String? = null

    /** 便捷构造：内部创建进度弹窗。 */
    constructor(activity: Activity, callback: () -> Unit) : this(activity, LoadingDialog(com.bumptech.glide.e_2.loadingDialogOptions(activity)), callback)

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        // Cancelling the progress dialog, for example with back, tears the session down.
        progressDialog.setOnCancelListener { cancelSession() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cancelSession(dismissUi = true)
        // Cleanup runs with dismissUi set to true, so the progress dialog is closed before the
        // observer unregisters.
        owner.lifecycle.removeObserver(this)
    }

    /** 取消正在进行的会话确认与尚未交付的暂存事实。 */
    fun cancelSession(dismissUi: Boolean = false) {
        attemptId?.cancel()
        attemptId = null
        // The trace host is abandoned only when a store is pending and has not yet been delivered.
        if (session != null && pendingAttempt != null && !delivered) {
            session?.abandon()
        }
        session = null
        job?.cancel()
        job = null
        // The state change and the token removal happen under the same ActivationGate lock that
        // completeIfCommitted holds while it reads state and generation.
        pendingAttempt?.let { store ->
            val lock = ActivationGate.lock
            lock.lock()
            try {
                store.state = ActivationState.CANCELLED
                SessionGuard.pendingTokens.remove((store.token as Token).accessToken)
            } finally {
                lock.unlock()
            }
        }
        pendingAttempt = null
        val key = commitKey
        if (key != null) {
            AttemptRegistry.take(key)
        }
        commitKey = null
        errorDialog?.dismiss()
        errorDialog = null
        // submitToken passes false here, so the progress dialog stays up while the new session
        // starts.
        if (dismissUi) progressDialog.dismiss()
    }

    /** 提交令牌：暂存待激活事实，启动 DEVICE_CHECK 会话确认。 */
    fun submitToken(tokenString: String, preparationId: Long, attempt: AuthAttempt?) {
        // Any earlier session is torn down first, so at most one pending store exists at a time.
        cancelSession(false)
        attemptId = attempt
        delivered = false
        val host = HostFactory.open(Role.COORDINATOR, Phase.CANDIDATE, CheckCause.INITIAL)
        session = host
        // A failure in prepareActivation is recorded on the host and on the attempt, then turned
        // into null.
        val prepared = try {
            ServiceLocator.current().accountRepository.prepareActivation(preparationId, tokenString)
        } catch (e: Exception) {
            host.fail(ResultStatus.FAILURE, Outcome.FAILED, FailureCause(2, e))
            if (attempt != null) {
                attempt.reporter.report(attempt, "failure", toErrorInfo("session_commit", "legacy", e))
            }
            null
        }
        pendingAttempt = prepared
        // When nothing was prepared, the attempt is cancelled, the host is marked SUPERSEDED and
        // an unauthorized toast is shown.
        if (prepared == null) {
            progressDialog.dismiss()
            attempt?.cancel()
            host.mark(Outcome.SUPERSEDED)
            Toasts.show(R.string.sso_login_unauthorized)
            return
        }
        host.mark(Outcome.ACCEPTED)
        startDeviceCheck(CheckCause.INITIAL)
    }

    /**
     * This returns early when no store is pending or when a check is still running, so repeated
     * Retry taps do not start parallel commits.
     */
    fun startDeviceCheck(cause: CheckCause) {
        val prepared = pendingAttempt ?: return
        if (job?.isActive == true) return
        val host = HostFactory.open(Role.COORDINATOR, Phase.DEVICE_CHECK, cause)
        session = host
        // lifecycleScope cancels this job when the activity is destroyed.
        job = lifecycleOwner.lifecycleScope.launch(AppDispatchers.main) {
            try {
                prepared.commit(ServiceLocator.current().clientConfig.clientId as String)
                // When the commit returns without reaching the COMMITTED state, nothing is
                // delivered.
                completeIfCommitted()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that it is never shown as a commit error.
                throw e
            } catch (e: Exception) {
                showCommitError(e)
            }
        }
    }

    /**
     * These are private extensions, so they can use the controller's private state.
     */
    private companion object {

        /** 仅当暂存事实已提交且属于当前代时才交付成功回调。 */
        private fun SessionLoginController.completeIfCommitted() {
            val prepared = pendingAttempt ?: return
            // Nothing is delivered twice, and nothing is delivered to a finishing or destroyed
            // activity.
            if (delivered || activity.isFinishing || activity.isDestroyed) return
            val lock = ActivationGate.lock
            lock.lock()
            // Both state and generation must match. For example, a store from generation 4 is not
            // delivered once the gate has moved to generation 5.
            val committed = try {
                (prepared.state as ActivationState) == ActivationState.COMMITTED &&
                    (prepared.generation as Long?) == ActivationGate.generation
            } finally {
                lock.unlock()
            }
            if (!committed) return
            // The flag is set before the report and the callback, so a re-entrant call returns
            // early.
            delivered = true
            val attempt = attemptId
            if (attempt != null) {
                attempt.reporter.report(attempt, "success", null)
            }
            session?.complete(Outcome.DELIVERED)
            val key = commitKey
            if (key != null) {
                AttemptRegistry.take(key)
            }
            commitKey = null
            callback.invoke()
        }


        /** 统一失败 UI：业务拒绝呈权威文案，其余呈通用降级（两者均可重试）。 */
        private fun SessionLoginController.showCommitError(e: Exception) {
            val activity = activity
            // No dialog is shown on an activity that is finishing or already gone.
            if (activity.isFinishing || activity.isDestroyed) return
            // Only a deleting account gets its own message. Every other error shows the generic
            // device-check failure text.
            val message = if (e is ApiException && e.code == ErrorCode.UserDeleting.code) {
                R.string.account_deleting
            } else {
                R.string.login_device_check_failed
            }
            val builder = MaterialAlertDialogBuilder(activity)
            builder.apply {
                setMessage(message)
                // Retry reruns the device check on the same pending store. This coroutine ends
                // after showing the dialog, so the job is no longer active.
                setPositiveButton(R.string.retry) { _, _ -> startDeviceCheck(CheckCause.INITIAL) }
                setNegativeButton(R.string.label_cancel) { _, _ -> cancelSession(true) }
                // Dismissing the dialog with back or outside touch tears the session down the same
                // way as the Cancel button.
                setOnCancelListener { cancelSession(true) }
            }
            val dialog = builder.create()
            dialog.show()
            // The dialog is kept so that cancelSession can dismiss it.
            errorDialog = dialog
        }
    }
}
