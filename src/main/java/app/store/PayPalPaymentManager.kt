package app.store

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.alipay.PaymentOutcome
import app.bridge.CallbackAdapter
import app.checkout.PayPalTokenizer
import app.core2.TaggedDispatcher
import app.integration.CallbackRunnable
import app.integration.TaskDispatcher
import app.integration.TtsNetworkCallback
import app.lambda.PaymentOrderTracker
import app.payment.PaymentAttempt
import app.paypal.PayPalIntent
import app.paypal.PayPalRequest
import app.paypal.PayPalTokenizeCallback
import app.paypal.PayPalUrls
import app.paypal.PayPalUserAction
import app.scope.ScopeComposite
import app.scope.TokenizeSession
import app.tokenize.TokenizeListener
import app.tts4.BaseActivity
import app.tts4.LambdaDispatcher
import app.ui.lifecycle.PostDrawAction
import app.compat.AndroidUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.tools.download.DownloadFragment
import com.pelnetec.talnenia.tools.download.DownloadProgressListener
import kotlinx.coroutines.Job
import tts.ReadyCheck
import app.dialog.LoadingDialog

/**
 * Each constructor sets up a different role and reuses the Any-typed fields differently. Calling a
 * method that belongs to another role fails with ClassCastException.
 */
class PayPalPaymentManager : DownloadProgressListener {
    var connectivityManager: Any? = null
    val host: Any
    val state: Any
    val dialog: Any
    @Volatile
    var cachedResult: Any? = null

    constructor(activity: BaseActivity, callback: CallbackAdapter) {
        host = activity
        // The tracker starts in FINISHED, the same state that clearPending and onComplete restore.
        state = PaymentOrderTracker(3, 0.toByte()).apply { status = BrowserSwitchState.FINISHED }
        val builder = LoadingDialog.Builder(activity)
        builder.b = false
        dialog = LoadingDialog(builder)

        // Attach a headless fragment that reports lifecycle events back to this manager.
        activity.supportFragmentManager.beginTransaction()
            .add(DownloadFragment(this), PayPalPaymentManager::class.java.name)
            .commitAllowingStateLoss()
    }

    /**
     * In this role, dialog is a main-looper Handler and state is the ReadyCheck used by
     * checkCondition.
     */
    constructor(context: Context, a: LambdaDispatcher, b: ReadyCheck) {
        host = a
        state = b
        connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        dialog = Handler(Looper.getMainLooper())
    }

    /**
     * The tracker is reset under its own lock. connectivityManager is cancelled only if it holds a
     * Job, then nulled so a repeat call cancels nothing.
     */
    fun clearPending() {
        cachedResult = null
        val tracker = state as PaymentOrderTracker
        synchronized(tracker) {
            tracker.currentRequest = null
            tracker.currentResult = null
            tracker.status = BrowserSwitchState.FINISHED
        }
        (connectivityManager as Job?)?.cancel(null)
        connectivityManager = null
        (dialog as LoadingDialog).dismiss()
    }

    fun postResult(result: ScopeComposite, outcome: PaymentOutcome) {
        val attempt = result.first as PaymentAttempt
        (host as BaseActivity).runOnUiThread(PostDrawAction(this, result, attempt, outcome, 4))
    }

    override fun onComplete() {
        val tracker = state as PaymentOrderTracker
        synchronized(tracker) {
            // This sets closed before the reset. clearPending then repeats the reset and dismisses
            // the dialog.
            tracker.closed = true
            tracker.currentRequest = null
            tracker.currentResult = null
            tracker.status = BrowserSwitchState.FINISHED
        }
        clearPending()
    }

    override fun onError() {
        (dialog as LoadingDialog).dismiss()
    }

    fun checkCondition(): Boolean = (state as ReadyCheck).invoke() as Boolean

    fun isNetworkAvailable(): Boolean? = runCatching {
        (cachedResult as TtsNetworkCallback?)?.available?.let { return it }
        val manager = connectivityManager as ConnectivityManager? ?: return null
        // No active network, or no capabilities for it, gives false.
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        capabilities.hasCapability(12)
    }.getOrNull()

    /**
     * Monotonic and unaffected by wall-clock changes, so it is suited to timing delays.
     */
    fun now() = SystemClock.elapsedRealtime()

    fun scheduleDelayed(delay: Long, function: Function0<*>) = CallbackRunnable(0, function).apply {
        (dialog as Handler).postDelayed(this, if (delay < 0L) 0L else delay)
    }.let { TaskDispatcher(0, this, it) }

    companion object {
        @JvmStatic
        fun dismissIfCurrent(manager: PayPalPaymentManager, result: ScopeComposite) {
            // Compared by identity. The dialog is dismissed only if this result is still current
            // and its attempt is no longer pending. Stale results leave it open.
            if (manager.cachedResult as ScopeComposite? === result &&
                !(manager.state as PaymentOrderTracker).isPending(result.first as PaymentAttempt)) {
                (manager.dialog as LoadingDialog).dismiss()
            }
        }

        @JvmStatic
        fun startTokenize(manager: PayPalPaymentManager, result: ScopeComposite, s: String) {
            val attempt = result.first as PaymentAttempt
            // APP.INSTANCE must already be set, or this throws NullPointerException.
            val context = APP.INSTANCE!!
            // The attempt URL combines the package name with the attempt id, so each attempt gets
            // its own URL.
            val attemptUrl = PayPalUrls.buildAttemptUrl(
                    context.packageName, "://paypalpay/attempt/",
                    attempt.attemptId as String
                )
            val activity = manager.host as BaseActivity
            val session = TokenizeSession(
                activity, s,
                Uri.parse(attemptUrl)
            )
            val listener = TokenizeListener(session)
            val tokenizer = PayPalTokenizer()
            tokenizer.session = session
            tokenizer.listener = listener
            val dispatcher = TaggedDispatcher(11)
            val trackingId = attempt.trackingId as String
            // Currency is fixed at USD, with a SALE intent and the commit user action.
            val request = PayPalRequest(
                trackingId, false, PayPalIntent.SALE, PayPalUserAction.USER_ACTION_COMMIT, "USD",
                false, false, null, null, false, false, null, null, null, null, null, null, null, emptyList()
            )
            request.shippingAddressRequired = false
            request.shippingAddressEditable = false
            request.displayName = AndroidUtils.getAppString(R.string.pay_order)
            val browserSwitchHandler =
                BrowserSwitchHandler(manager, attempt, dispatcher, attemptUrl, result, tokenizer)
            tokenizer.active = false
            val client = tokenizer.session as TokenizeSession
            // The start event is logged before execute, so it is recorded even if execution fails.
            client.trackEvent(
                "paypal:tokenize:started",
                tokenizer.analyticsParams()
            )
            client.execute(PayPalTokenizeCallback(tokenizer, browserSwitchHandler, activity, request))
        }
    }
}
