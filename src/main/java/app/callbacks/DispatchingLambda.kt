/*
 * Turns three captured values into a one-argument callback that fills a map of event fields, with
 * the body chosen by the integer kind fixed at construction. Each branch casts first, second and
 * third to the types that kind expects, then casts the argument to MutableMap<String, Any?> and
 * writes keys into it, so the caller owns the map and reads it after invoke returns. A value of
 * the wrong type fails with ClassCastException when invoke runs, not at construction, and a kind
 * outside 2, 4, 10, 11, 12, 13 and 15 throws IllegalArgumentException.
 */
package app.callbacks

import android.view.Window
import app.analytics.AutofillViewBridge
import app.analytics.CheckoutInfo
import app.analytics.CopyEvent
import app.analytics.ListQuery
import app.analytics.MailLaunchResult
import app.analytics.PlaybackSnapshot
import app.analytics.ProductScreen
import app.analytics.AnalyticsDecision as PromptDecision
import app.analytics.AnalyticsOrigin as PromptOrigin
import app.analytics.AnalyticsStage as PromptStage
import app.analytics.ItemState
import app.analytics.SyncScope
import app.holder.ReaderStoreBridge
import app.player.PlayerState
import java.util.Locale

/** Dispatches one of several lambda bodies by [kind]. */
class DispatchingLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Returns whatever the chosen branch's last statement yields: branches that end in a map write
     * or an if without else return Unit, while kinds 10 and 13 pass back the result of the bridge
     * call.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            2 -> {
                val origin = first as PromptOrigin
                val stage = second as PromptStage
                val decision = third as PromptDecision
                return run {
                    val fields = p1 as MutableMap<String, Any?>
                    // The keys are fixed, so invoking twice on the same map overwrites the earlier
                    // ids rather than adding entries.
                    fields["e_origin"] = origin.id
                    fields["e_stage"] = stage.id
                    fields["e_decision"] = decision.id
                }
            }
            4 -> {
                val result = first as CopyEvent
                val reason = second as MailLaunchResult
                // The cast is to a nullable String, so a null third is accepted, and only then is
                // e_error left out of the map.
                val error = third as String?
                return run {
                    val fields = p1 as MutableMap<String, Any?>
                    fields["e_result"] = result.id
                    fields["e_reason"] = reason.id
                    if (error != null) fields["e_error"] = error
                }
            }
            10 -> {
                // All three values and the map go to AutofillViewBridge.recordWindowState
                // unchanged, and both flags stay nullable with no defaults applied.
                val hasInsets = first as Window
                val parentFormClass = second as Boolean?
                val widgetTextSet = third as Boolean?
                return run {
                    val record = p1 as MutableMap<String, Any?>
                    AutofillViewBridge.recordWindowState(
                        hasInsets,
                        parentFormClass,
                        widgetTextSet,
                        record
                    )
                }
            }
            11 -> {
                val trigger = first as SyncScope
                val decision = second as String
                // The caller-supplied body runs last, after e_trigger and e_decision are in the
                // map, so it can read or replace them.
                val body = third as (MutableMap<String, Any?>) -> Unit
                return run {
                    val metrics = p1 as MutableMap<String, Any?>
                    metrics["e_trigger"] = trigger.id
                    metrics["e_decision"] = decision
                    body.invoke(metrics)
                }
            }
            12 -> {
                // estimate is kept as a function and called on every invoke, so the fields reflect
                // its result at that moment, not at construction.
                val estimate = first as () -> Any?
                val source = second as ProductScreen
                val result = third as ItemState
                return run {
                        val data = p1 as MutableMap<String, Any?>
                        val est = estimate() as CheckoutInfo
                        data["e_source"] = est.source
                        data["e_action"] = source.id
                        data["e_result"] = result.id
                        data["n_product_count"] = est.productCount
                        data["n_coupon_count"] = est.couponCount
                        // Only presence is recorded: any non-null orderId gives true and a null
                        // one gives false.
                        data["b_unpaid_order"] = est.orderId != null
                    }
            }
            13 -> {
                val searchId = first as String
                val readerHolder = second as ReaderStoreBridge
                // This local kind shadows the class property inside this branch, after the
                // property has already selected the branch.
                val kind = third as ListQuery
                return run {
                    val value = p1 as MutableMap<String, Any?>
                    value["search_query_id"] = searchId
                    // putStoreFilters runs after search_query_id is set and can overwrite it.
                    ReaderStoreBridge.putStoreFilters(value, kind)
                }
            }
            15 -> {
                val previous = first as PlayerState
                val next = second as PlayerState
                val snapshot = third as PlaybackSnapshot
                return run {
                    ((p1) as MutableMap<String, Any?>).let { att ->
                        att["e_previous"] = (previous.name).lowercase(Locale.ROOT)
                        att["e_state"] = (next.name).lowercase(Locale.ROOT)
                        att["b_pause_requested"] = (snapshot).pauseRequested
                        att["n_chapter"] = (snapshot).chapter
                        att["n_sentence"] = (snapshot).sentence
                    }
                }
            }
            else -> throw IllegalArgumentException("DispatchingLambda: unsupported kind $kind")
        }
    }
}
