/*
 * Tracks a payment's loading dialog and pending browser-switch state, or offers network and timing
 * helpers, depending on which constructor built it. The activity constructor keeps a StateRecord
 * and LoadingDialog and attaches a DownloadFragment that reports back through onComplete and
 * onError, while results go through postResult to finish on the UI thread. The context constructor
 * puts a ready check, a ConnectivityManager and a main-looper Handler in the same untyped fields,
 * and each method works only on an instance whose fields hold the types it casts to.
 */
package app.store

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.alipay.PaymentOutcome
import app.bridge.CallbackAdapter
import app.integration.CallbackRunnable
import app.integration.TaskDispatcher
import app.integration.TtsNetworkCallback
import app.attempt.PaymentAttempt
import app.scope.ScopeComposite
import app.state.StateRecord
import app.tts4.BaseActivity
import app.tts4.LambdaDispatcher
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadFragment
import com.pelnetec.talnenia.tools.download.DownloadProgressListener
import kotlinx.coroutines.Job
import tts.ReadyCheck
import app.dialog.LoadingDialog
import ui.toast.ToastUtils

class PayPalPaymentManager : DownloadProgressListener {
    /**
     * Holds the ConnectivityManager in the network role and the result job (see resultJob) in the
     * browser-switch role.
     */
    var connectivityManager: Any? = null
    val host: Any
    val state: Any
    val dialog: Any
    /**
     * Holds the current ScopeComposite in the browser-switch role or a network callback in the
     * network role; volatile so writes from one thread are seen by readers on another.
     */
    @Volatile
    var cachedResult: Any? = null

    constructor(activity: BaseActivity, callback: CallbackAdapter) {
        host = activity
        state = StateRecord(null, BrowserSwitchState.FINISHED, null, false)
        val builder = LoadingDialog.Builder(activity)
        builder.b = false
        dialog = LoadingDialog(builder)

        // Attach a headless fragment that reports lifecycle events back to this manager.
        activity.supportFragmentManager.beginTransaction()
            .add(DownloadFragment(this), PayPalPaymentManager::class.java.name)
            .commitAllowingStateLoss()
    }

    constructor(context: Context, a: LambdaDispatcher, b: ReadyCheck) {
        host = a
        state = b
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        dialog = Handler(Looper.getMainLooper())
    }

    fun clearPending() {
        cachedResult = null
        val tracker = state as StateRecord
        synchronized(tracker) {
            tracker.key = null
            tracker.extra = null
            tracker.value = BrowserSwitchState.FINISHED
        }
        (connectivityManager as Job?)?.cancel(null)
        connectivityManager = null
        (dialog as LoadingDialog).dismiss()
    }

    fun postResult(result: ScopeComposite, outcome: PaymentOutcome) {
        val attempt = result.first as PaymentAttempt
        (host as BaseActivity).runOnUiThread { finish(attempt, outcome) }
    }

    /**
     * In the browser-switch role: the attempt in progress (the first value of the current result), or null.
     */
    val attempt: Any?
        get() = (cachedResult as ScopeComposite?)?.first

    /** In the browser-switch role, the job that polls the payment result; clearPending cancels it. */
    var resultJob: Job?
        get() = connectivityManager as Job?
        set(value) { connectivityManager = value }

    /**
     * Ends [attempt] with [outcome] if it is still the current one: the loading dialog closes, and a
     * canceled or failed payment is told to the user. A stale attempt changes nothing.
     */
    fun finish(attempt: PaymentAttempt, outcome: PaymentOutcome) {
        if (!(state as StateRecord).finish(attempt)) return
        cachedResult = null
        (dialog as LoadingDialog).dismiss()
        when (outcome) {
            PaymentOutcome.CANCEL -> ToastUtils.showShortToast(R.string.pay_canceled)
            PaymentOutcome.FAILURE, PaymentOutcome.EXCEPTION -> ToastUtils.showShortToast(R.string.pay_error)
            else -> {}
        }
    }

    override fun onComplete() {
        val tracker = state as StateRecord
        synchronized(tracker) {
            // Unlike clearPending, this also marks the record closed; clearPending then repeats
            // the reset, cancels the job and dismisses the dialog.
            tracker.closed = true
            tracker.key = null
            tracker.extra = null
            tracker.value = BrowserSwitchState.FINISHED
        }
        clearPending()
    }

    /**
     * Only the dialog closes; the pending state and the job stay as they are.
     */
    override fun onError() {
        (dialog as LoadingDialog).dismiss()
    }

    fun checkCondition(): Boolean = (state as ReadyCheck).invoke() as Boolean

    /**
     * Prefers a cached callback's availability; otherwise null with no ConnectivityManager, false
     * with no active network or capabilities, else whether capability 12 is present. Any exception
     * yields null.
     */
    fun isNetworkAvailable(): Boolean? = runCatching {
        (cachedResult as TtsNetworkCallback?)?.available?.let { return it }
        val manager = connectivityManager as ConnectivityManager? ?: return null
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        capabilities.hasCapability(12)
    }.getOrNull()

    /**
     * Time since boot, which does not jump when the wall clock is changed.
     */
    fun now() = SystemClock.elapsedRealtime()

    /**
     * Negative delays clamp to 0, so a delay of -5 runs as soon as the main thread gets to it; the
     * posted runnable comes back wrapped in a TaskDispatcher.
     */
    fun scheduleDelayed(delay: Long, function: Function0<*>) = CallbackRunnable(0, function).apply {
        (dialog as Handler).postDelayed(this, if (delay < 0L) 0L else delay)
    }.let { TaskDispatcher(0, this, it) }

    companion object {
        @JvmStatic
        fun dismissIfCurrent(manager: PayPalPaymentManager, result: ScopeComposite) {
            // Identity check: a different result object, even an equal one, leaves the dialog
            // open, as does an attempt that is still pending.
            if (manager.cachedResult as ScopeComposite? === result &&
                !(manager.state as StateRecord).isPending(result.first as PaymentAttempt)) {
                (manager.dialog as LoadingDialog).dismiss()
            }
        }
    }
}
