/*
 * MultiHolder gives its two generic slots a different role depending on which constructor built
 * it. They hold an event sink and log configuration for analytics, a reader activity and a link
 * for a dialog result, a data source and a coroutine context, or a key/value byte pair. The
 * tracking methods cast first to EventSink and log a named event through a builder lambda.
 * startSpan opens a trace session and returns an OnceReporter, which reportOutcome, reportError or
 * reportResult later finish; a null reporter turns those calls into no-ops.
 */
package app.holder

import app.analytics.ActivityAction
import entity.store.serializers.Chapter
import app.analytics.EventRecorder
import app.analytics.CheckoutInfo
import app.analytics.DetailSection
import app.analytics.FlagAction
import app.analytics.ItemState
import app.analytics.NavigationState
import app.analytics.OnceReporter
import app.analytics.OutcomeFiller
import app.analytics.PageEvent
import app.analytics.PaymentOutcome
import app.analytics.ProductScreen
import app.analytics.PromptAction
import app.analytics.TaggedAction
import app.callbacks.DispatchingLambda
import app.error.ApiException
import app.error.ErrorCode
import app.login.DialogResultCallback
import app.network2.ErrorWrapper
import app.config.LogConfig
import app.diagnostics2.DelegatingEventLogger
import app.diagnostics2.EventSink
import app.diagnostics2.LogConfigHolder
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.diagnostics2.ReportType
import app.diagnostics2.ResultKind
import app.dialog.DialogResultCallback as TraceSession
import kotlin.random.Random
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Holder whose meaning of [first] and [second] depends on [tag].
 */
class MultiHolder : DialogResultCallback {
    /**
     * Methods cast first and second without checking tag, so a caller must build the holder with
     * the constructor that matches the methods it will call, or a cast throws ClassCastException.
     */
    val tag: Int
    var first: Any? = null
    var second: Any? = null

    /** Tag 3: the value the holder was set up with (DefaultNetworkConfig). */
    @JvmField var value: Any? = null

    /** Tag 14: the data source the login lookups read. */
    val target: Any? get() = first

    /** Tag 14: the context the login lookups run on. */
    val dispatcher: CoroutineContext get() = second as CoroutineContext

    constructor(tag: Int, first: Any?, second: Any?) {
        this.tag = tag
        this.first = first
        this.second = second
    }

    /**
     * Both slots start null here, so any method that casts first or second would fail on this
     * holder.
     */
    constructor(tag: Int, flag: Boolean) : this(tag, null, null)

    /**
     * Tag 14 pairs the source with Dispatchers.IO, which the dispatcher getter then returns.
     */
    constructor(source: Any) : this(14, source, Dispatchers.IO)

    /**
     * Every tag gets the shared event sink and log configuration used by startSpan and the track
     * methods.
     */
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            else -> {
                first = LoggerHolder.instance
                second = LogConfigHolder.config
            }
        }
    }

    /**
     * Tag 10 keeps the key in first and the value in second.
     */
    constructor(key: ByteArray, value: ByteArray) : this(10, Objects.requireNonNull(key), Objects.requireNonNull(value))

    companion object {
        /** The product count of a loaded promotion (its child products); a load that gave nothing counts 0. */
        @JvmStatic
        fun putProductCounts(map: MutableMap<String, Any>, activity: Chapter?) {
            // A promotion with 3 children writes 3; a null activity or null children list writes
            // 0.
            map["n_product_count"] = activity?.children?.size ?: 0
        }

        @JvmStatic
        fun putOrderInfo(map: MutableMap<String, Any?>, info: CheckoutInfo) {
            // orderId is read once so the null check and the write use the same value;
            // b_unpaid_order is true exactly when order_id was written.
            val orderId = info.orderId
            if (orderId != null) {
                map["order_id"] = orderId.toString()
            }
            map["e_source"] = info.source
            map["n_product_count"] = info.productCount
            map["n_coupon_count"] = info.couponCount
            map["b_unpaid_order"] = info.orderId != null
        }


        @JvmStatic
        fun reportOrderError(reporter: OnceReporter?, e: Exception) {
            // Cancellations are not reported. An ApiException carrying the UnPaidOrder code
            // reports "unpaid_order" and passes true to FlagAction; any other error reports the
            // built error tag with false.
            if (e !is CancellationException) {
                val apiException = e as? ApiException
                val unpaid = apiException != null && apiException.code == ErrorCode.UnPaidOrder.code
                reporter?.report(ResultKind.FAILURE, if (unpaid) "unpaid_order" else ErrorWrapper.buildErrorTag(e)) { FlagAction(2, unpaid).invoke(this) }
            }
        }
    }

    /**
     * This and track both build a TaggedAction and differ in event name and final argument, 0 here
     * and 1 there.
     */
    fun trackActivityAction(activityId: Long, action: ActivityAction, status: PageEvent, elapsedMillis: Long?, itemsCount: Int?) {
        (first as EventSink).log("store.activity_action.selected") { TaggedAction(activityId, elapsedMillis, action, status, itemsCount, 0).invoke(it) }
    }

    fun trackCheckoutAction(action: ProductScreen, result: ItemState, buyAmount: Function0<Any?>?) {
        (first as EventSink).log("store.checkout_action.selected") { DispatchingLambda(buyAmount, action, result, 12).invoke(it) }
    }


    fun dispatch(outcome: PaymentOutcome, action: PromptAction) {
        (first as EventSink).log("store.payment_result.selected") { EventRecorder(12, outcome, action).invoke(it) }
    }

    fun track(tag: Long, entry: DetailSection, result: NavigationState, sourcePage: String? = null, slideTimeSpentMs: Int? = null) {
        (first as EventSink).log("store.product_entry.selected") { TaggedAction(tag, sourcePage, entry, result, slideTimeSpentMs, 1).invoke(it) }
    }

    override fun onResult(confirmed: Boolean) {
        // A declined dialog does nothing; a confirmed one opens the stored link through the
        // activity in first.
        if (!confirmed) {
            return
        }
        val activity = first as ReadiumReaderActivity
        activity.openLink(second as String)
    }

    fun startSpan(name: String, resultName: String, extras: Function1<Any?, Any?>, fillAttributes: Function1<Any?, Any?>): OnceReporter? {
        val recorder = first as EventSink
        val config = second as LogConfig
        // The enabled check runs on the wrapped delegate when the sink is a DelegatingEventLogger.
        val target = if (recorder is DelegatingEventLogger) recorder.delegate else recorder
        val session = if (!target.enabled) {
            null
        } else {
            // The span id is a random Int printed as 8 hex digits: 255 gives "000000ff" and -1
            // gives "ffffffff".
            TraceSession(String.format("%08x", Random.nextInt()), config.sessionId(), config, target)
        }
        if (session == null) {
            // When logging is disabled, fillAttributes is never called and callers get null.
            return null
        }
        // The LinkedHashMap keeps attributes in insertion order, and the same map goes to the
        // OnceReporter so the later result reuses them.
        val map = LinkedHashMap<String, Any?>()
        fillAttributes.invoke(map)
        session.record(name, ReportType.EVENT, LogLevel2.INFO) { EventRecorder(2, map, extras).invoke(this) }
        return OnceReporter(session, resultName, map)
    }

    fun reportOutcome(reporter: OnceReporter?, outcome: PaymentOutcome, errorCode: String, from: String?) {
        // FAILURE is reported with the caller's error code; OutcomeFiller receives mode 0, and
        // reportResult passes 1.
        reporter?.report(ResultKind.FAILURE, errorCode) { OutcomeFiller(this@MultiHolder, outcome, from, 0).invoke(this) }
    }

    fun reportError(reporter: OnceReporter?, error: Throwable, from: String?) {
        if (error is CancellationException) {
            return
        }

        val apiException = error as? ApiException
        // Only an ApiException with the PAYMENT_AMOUNT_CHANGED code maps to PRICE_CHANGED; every
        // other error, including a plain exception, maps to PAYMENT_FAILED_RETRY.
        val outcome = if (apiException != null && apiException.code == ErrorCode.PAYMENT_AMOUNT_CHANGED.code) {
            PaymentOutcome.PRICE_CHANGED
        } else {
            PaymentOutcome.PAYMENT_FAILED_RETRY
        }
        reportOutcome(reporter, outcome, ErrorWrapper.buildErrorTag(error), from)
    }

    fun reportResult(reporter: OnceReporter?, outcome: PaymentOutcome, from: String?) {
        // Only PAYMENT_SUCCESS counts as SUCCESS; every other outcome is reported as EMPTY, not
        // FAILURE.
        val status = if (outcome == PaymentOutcome.PAYMENT_SUCCESS) ResultKind.SUCCESS else ResultKind.EMPTY
        reporter?.report(status) { OutcomeFiller(this@MultiHolder, outcome, from, 1).invoke(this) }
    }

}
