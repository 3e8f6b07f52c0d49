/*
 * Routes one call through a fixed branch chosen by opcode, casting the stored first and second
 * values and the call argument p1 to the types that branch expects. A cast to the wrong type
 * throws ClassCastException, and an unknown opcode throws IllegalArgumentException. Some branches
 * add fields to a diagnostic map owned by the caller, and others hand work to the main thread, a
 * voice action, a book detail screen, analytics, preferences or a payment manager. Branch 20
 * returns replacement text for a regex match, and branch 24 returns true; every other branch
 * returns Unit.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Color
import android.os.Handler
import android.os.Looper


import app.analytics.DetailSection
import app.analytics.NavigationState
import app.analytics.SharedDispatchHolder
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.constants.ColorOption
import app.alipay.PaymentOutcome
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as ProductDetail
import app.store.GrantRecord
import app.store.OrderTarget
import app.store.PayPalPaymentManager
import app.store.ProductTarget
import app.store.ShelfStatus
import app.sync3.FileDownloadRepository
import app.store.PendingWebPurchaseStore
import app.tts2.TtsVoiceItem
import app.tts3.VoiceDataState

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.jvm.functions.Function0

import org.json.JSONArray
import org.json.JSONObject

/**
 * first and second are fixed when the object is built and p1 arrives with each call, so each
 * instance plays one role.
 */
class ReaderCallback2(
    val opcode: Int,
    val first: Any?,
    val second: Any?,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (opcode) {
            2 -> {
                val openMode = first as OpenRequestMode
                val activity = second as ReadiumReaderActivity
                val mutableDecisionData = p1 as MutableMap<String, Any?>
                // putAll overwrites any keys of the same name that the caller already put in the
                // map.
                mutableDecisionData.putAll(
                    mapOf(
                        "e_decision" to ErrorEvents.toDiagnosticToken(openMode.name),
                        "b_prepared" to activity.isPrepared,
                        "b_empty" to activity.pendingQueue.isEmpty(),
                        "b_showing" to activity.isOverlayShowing,
                    ),
                )
                Unit
            }
            3 -> {
                val triggerName = first as String
                val activity = second as ReadiumReaderActivity
                val mutableOpenData = p1 as MutableMap<String, Any?>
                val elapsed = activity.elapsedSinceOpenMs()
                mutableOpenData.putAll(
                    mapOf(
                        "e_trigger" to ErrorEvents.toDiagnosticToken(triggerName),
                        "e_outcome" to "opened",
                        "n_elapsed_ms" to elapsed,
                    ),
                )
                Unit
            }
            4 -> {
                val activity = first as ReadiumReaderActivity
                val session = second as ReadiumBookSession
                val reason = p1 as DiagnosticReason
                // Posting to the main looper runs handleDrmFailure on the UI thread whatever
                // thread calls this, and invoke returns before the handling runs.
                Handler(Looper.getMainLooper()).post {
                    activity.handleDrmFailure(session, reason)
                }
                Unit
            }
            5 -> {
                // The snapshot only holds the selection size and the visual state.
                val activity = first as ReadiumReaderActivity
                val colorOption = second as ColorOption
                val eventData = p1 as MutableMap<String, Any?>
                // isBlank treats a whitespace-only selection as invalid while its length still
                // counts, so "  " gives false and 2.
                eventData["b_selection_valid"] = !activity.selectedText.isBlank()
                eventData["n_selected_chars"] = activity.selectedText.length
                eventData["n_tint"] = activity.highlightColorFor(colorOption)
                // Color.alpha takes the top byte of the ARGB int; highlightColorFor is called a
                // second time here rather than reusing n_tint.
                eventData["n_alpha"] = Color.alpha(activity.highlightColorFor(colorOption))
                Unit
            }
            19 -> {
                val installAction = first as Function0<Any?>
                val selectAction = second as Function1<Any?, Any?>
                val voiceItem = p1 as TtsVoiceItem
                // Placeholder or disabled voices are ignored without any feedback.
                if (!voiceItem.isPlaceholder && voiceItem.isEnabled) {
                    // Only NOT_INSTALLED starts an install, which takes no arguments; every other
                    // availability selects the voice by its id.
                    if (voiceItem.availability == VoiceDataState.NOT_INSTALLED) {
                        installAction()
                    } else {
                        selectAction(voiceItem.voiceId)
                    }
                }
                Unit
            }
            20 -> {
                // Tracks nested <ol>/<ul> and turns list items of ordered lists into <wdoli>.
                val listStack = first as ArrayDeque<Boolean>
                val itemStack = second as ArrayDeque<Boolean>
                val match = p1 as MatchResult
                // The regex must supply "/" in group 1 for a closing tag and the tag name in group
                // 2.
                val isClosing = match.groupValues[1] == "/"
                val tagName = match.groupValues[2].lowercase(Locale.ROOT)
                // Every tag other than ol and ul pushes on open and pops on close. For
                // "<ol><li>a</li></ol>" the list stack holds true, so "<li>" pushes true and
                // becomes "<wdoli>", and "</li>" pops true and becomes "</wdoli>". Under ul the
                // same tags stay unchanged. A rewritten opening tag loses its attributes.
                if (tagName != "ol" && tagName != "ul") {
                    if (isClosing) {
                        // On an empty stack removeLastOrNull gives null, so an unmatched closing
                        // tag passes through unchanged.
                        if (itemStack.removeLastOrNull() == true) "</wdoli>" else match.value
                    } else {
                        // Outside any list lastOrNull is null, so the item counts as unordered.
                        val ordered = listStack.lastOrNull() == true
                        itemStack.addLast(ordered)
                        if (ordered) "<wdoli>" else match.value
                    }
                } else {
                    if (isClosing) {
                        listStack.removeLastOrNull()
                    } else {
                        listStack.addLast(match.groupValues[2].equals("ol", ignoreCase = true))
                    }
                    // The ol and ul tags are always kept as they are; only the stacks change.
                    match.value
                }
            }
            21 -> {
                // The weak reference keeps this callback from holding the screen alive, and the
                // update is skipped once the screen is gone, finishing or destroyed.
                val activityReference = first as WeakReference<BookDetailActivity>
                val product = second as ProductDetail
                val state = p1 as ShelfStatus
                activityReference.get()
                    ?.takeUnless { it.isFinishing || it.isDestroyed }
                    ?.updateShelfLayout(product, state)
                Unit
            }
            22 -> {
                val sourceActivity = first as BookDetailActivity
                val product = second as ProductDetail
                val bookId = p1 as Long
                // Records a navigation from the bundle section, with the chosen book id as text
                // and the number of sub-products.
                SharedDispatchHolder.dispatchFactory.track(
                    sourceActivity.productId,
                    DetailSection.BUNDLE_PRODUCT,
                    NavigationState.NAVIGATED,
                    bookId.toString(),
                    product.subProductList.size,
                )
                Unit
            }
            24 -> {
                // Persists the web purchase target as JSON under its id.
                val activity = first as OrderConfirmActivity
                val target = second as GrantRecord
                p1 as FileDownloadRepository?
                val store = activity.webPurchaseRepository.value as PendingWebPurchaseStore
                val editor = store.prefs.edit()
                val targetId = target.id
                val json = JSONObject()
                json.put("id", targetId)
                val owner = target.owner
                json.put("user", owner.userId)
                json.put("process", owner.process)
                json.put("generation", owner.generation)
                json.put("drmEpoch", owner.drmEpoch)
                // Type 1 stores only the product, and type 2 also stores the order id; any other
                // kind throws before anything is written.
                when (val kind = target.kind) {
                    is ProductTarget -> {
                        json.put("type", 1)
                        json.put("product", kind.productId)
                    }
                    is OrderTarget -> {
                        json.put("type", 2)
                        json.put("product", kind.productId)
                        json.put("order", kind.orderId)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
                json.put("products", JSONArray(target.productIds.toList()))
                json.put("resources", JSONArray(target.resourceIds.toList()))
                // commit writes synchronously and returns false on failure, which turns into an
                // exception. An existing entry with the same id is replaced.
                if (!editor.putString(targetId, json.toString()).commit()) {
                    throw IllegalStateException("web purchase target persistence failed")
                }
                // true is reached only after the commit succeeds.
                true
            }
            26 -> {
                val manager = first as PayPalPaymentManager
                val scope = second as app.scope.ScopeComposite
                p1 as Throwable
                // The throwable itself is not passed on; every error reports the same FAILURE
                // outcome for the scope.
                manager.postResult(scope, PaymentOutcome.FAILURE)
                Unit
            }
            else -> throw IllegalArgumentException("ReaderCallback2 kind $opcode")
        }
    }
}
