/*
 * Shows an unpaid-order prompt with a live countdown and lets the user continue paying or cancel.
 * onCreate copies the order's remaining time and calls updateCountdownText, which queues message 1
 * on a main-thread handler. CountdownCallback handles that message by taking off a second and
 * calling back, so the loop runs until the time reaches 0 or the handler is cleared.
 * cancelCountdown, reached through dismiss, tears down the handler, the coroutine scope, the
 * callback and the lifecycle observer once.
 */
package app.dialog

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.analytics.TrackingLambda
import app.booknote.UiTaskCoroutine
import com.pelnetec.talnenia.entity.user.InPaymentOrderEntity
import app.shelf.LifecycleCleanupObserver
import app.tts4.BaseActivity
import app.compat.AndroidUtils
import app.utils.AppUtils
import app.utils.plusContext
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import coroutines.CoroutineDelays
import dispatch.DispatcherHolder

class InPaymentDialog(
    context: BaseActivity,
    val payEntity: InPaymentOrderEntity,
    var callback: TrackingLambda?
) : GravityDialog(context, 0), View.OnClickListener {

    lateinit var contentTextView: TextView
    lateinit var cancelTextView: Button
    lateinit var continuePayTextView: Button
    var remainingMillis: Long = 0L
    var disposed = false
    val contentFormat: String = AndroidUtils.getAppString(R.string.unpaid_prompt_text)
    val scope = CoroutineDelays.createScope(CoroutineDelays.scopeType().plusContext(DispatcherHolder.dispatcher.immediate))
    /**
     * Null when no LifecycleOwner is found in the context chain; then no observer is added or
     * removed.
     */
    val lifecycle: Lifecycle? = findLifecycle(context)
    val lifecycleObserver = LifecycleCleanupObserver(4, this)
    val timerHandler = Handler(Looper.getMainLooper(), CountdownCallback(this))

    init {
        lifecycle?.addObserver(lifecycleObserver)
    }

    // Walks the ContextWrapper chain up to the first LifecycleOwner
    private fun findLifecycle(context: Context): Lifecycle? {
        var ctx: Context? = context
        while (ctx != null) {
            if (ctx is LifecycleOwner) return (ctx as LifecycleOwner).lifecycle
            // Stops when a wrapper has no base context or wraps itself, which would otherwise loop
            // forever.
            if (ctx is ContextWrapper && ctx.baseContext != null && ctx.baseContext !== ctx) {
                ctx = ctx.baseContext
            } else {
                break
            }
        }
        return null
    }

    fun updateCountdownText(payEntity: InPaymentOrderEntity) {
        // Clearing pending ticks first keeps at most one tick queued, even if this runs again
        // before the last tick fires.
        timerHandler.removeMessages(1)
        val millis = remainingMillis
        // For example, 125000 ms gives 2 whole minutes and 125 % 60 = 5 seconds. The amount and
        // this text fill contentFormat, and the result is then parsed as HTML.
        val seconds = millis / 1000 % 60
        val content = java.lang.String.format(
            contentFormat,
            payEntity.amount,
            "${millis / 60000}\u5206$seconds\u79d2"
        )
        val html = Html.fromHtml(content)
        contentTextView.text = html
        if (remainingMillis > 0L) {
            timerHandler.sendEmptyMessageDelayed(1, 1000L)
        }
    }

    fun cancelCountdown() {
        // The disposed flag makes repeated calls, such as dismiss after an earlier cancel, do
        // nothing.
        if (!disposed) {
            disposed = true
            timerHandler.removeCallbacksAndMessages(null)
            CoroutineDelays.cancel(scope, null)
            callback = null
            lifecycle?.removeObserver(lifecycleObserver)
        }
    }

    override fun dismiss() {
        cancelCountdown()
        super.dismiss()
    }

    override fun onClick(v: View?) {
        if (v == cancelTextView) {
            CoroutineDelays.launch(scope, null, null, UiTaskCoroutine(this, null, 28), 3)
        } else if (v == continuePayTextView) {
            // The callback is read before dismiss because cancelCountdown sets it to null.
            val cb = callback
            dismiss()
            cb?.invoke(payEntity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_in_payment_layout)
        window?.let { Clarity.maskView(it.decorView) }
        val titleTextView = findViewById<TextView>(R.id.in_payment_title_TextView)
        contentTextView = findViewById(R.id.in_payment_content_TextView)
        cancelTextView = findViewById(R.id.in_payment_cancel_TextView)
        continuePayTextView = findViewById(R.id.in_payment_continue_pay_TextView)
        this.remainingMillis = payEntity.remainingMillis
        updateCountdownText(this.payEntity)
        cancelTextView.setOnClickListener(this)
        continuePayTextView.setOnClickListener(this)
    }
}
