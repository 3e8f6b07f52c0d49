package com.pelnetec.talnenia.ui.reader.readium

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper


import app.analytics.DetailSection
import app.analytics.NavigationState
import analytics.StoreTracker
import app.speech.text.ChineseNumbers
import app.speech.text.ReplacementTable
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.constants.ColorOption
import html.BodyTagPattern
import app.alipay.PaymentOutcome
import product.ProductDetail
import app.store.GrantRecord
import app.store.OrderTarget
import app.store.PayPalPaymentManager
import app.store.ProductTarget
import app.store.ShelfStatus
import session.SessionContext
import app.tts2.TtsVoiceItem
import app.tts3.VoiceDataState

import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

import org.json.JSONArray
import org.json.JSONObject

/**
 * Dispatches on opcode; first and second are the captured values and p1 is the call argument. A
 * value of the wrong type throws ClassCastException at its cast.
 */
class ReaderCallback2(
    val opcode: Int,
    val first: Any?,
    val second: Any?,
) : Function1<Any?, Any?> {

    /**
     * This constructor puts the book in first and the spine list in second, matching the casts in
     * opcode 1.
     */
    constructor(spineEntries: ArrayList<*>, book: BookContent) : this(1, book, spineEntries)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (opcode) {
            1 -> {
                // Tells whether the <body> of a spine item is empty; null when it cannot be determined.
                val spineEntries = second as ArrayList<*>
                val book = first as BookContent
                val requestedIndex = p1 as Int
                // Stays null unless the spine entry, its text and the body tag are all found.
                var bodyEmpty: Boolean? = null
                val spineEntry = spineEntries.getOrNull(requestedIndex) as String?
                if (spineEntry != null) {
                    val htmlContent = book.readText(spineEntry)
                    if (htmlContent != null) {
                        val bodyMatch = BodyTagPattern.findBodyTag(htmlContent)
                        if (bodyMatch != null) {
                            // A self-closing <body/> has no content, so it counts as empty.
                            if (bodyMatch.value.endsWith("/>")) {
                                bodyEmpty = true
                            } else {
                                // bodyStart is the index just past the opening tag; for
                                // "<body>x</body>", the match spans 0..5, bodyStart is 6, "</body"
                                // is found at 7, and the body "x" is not blank, so the result is
                                // false.
                                val bodyStart = bodyMatch.range.last + 1
                                val bodyClose = htmlContent.indexOf("</body", bodyStart, ignoreCase = true)
                                // A missing closing tag leaves the result null rather than false,
                                // so callers can tell "unknown" from "not empty".
                                if (bodyClose >= 0) {
                                    val bodyBody = htmlContent.substring(bodyStart, bodyClose)
                                    bodyEmpty = bodyBody.isBlank()
                                }
                            }
                        }
                    }
                }
                bodyEmpty
            }
            2 -> {
                val openMode = first as OpenRequestMode
                val activity = second as ReadiumReaderActivity
                val mutableDecisionData = p1 as MutableMap<String, Any?>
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
                // The elapsed time is read once, so the logged value matches a single moment.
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
                // Posting to the main looper runs the failure handling on the main thread; invoke
                // returns before it has run.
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
                // The selection counts as valid only if it contains some non-whitespace.
                eventData["b_selection_valid"] = !activity.selectedText.isBlank()
                eventData["n_selected_chars"] = activity.selectedText.length
                eventData["n_tint"] = activity.highlightColorFor(colorOption)
                // The alpha is taken from the same tint that is recorded above.
                eventData["n_alpha"] = Color.alpha(activity.highlightColorFor(colorOption))
                Unit
            }
            13 -> {
                // Rewrites a numbered chapter heading with its replacement prefix.
                val rule = first as ReplacementTable
                val text = second as String
                val match = p1 as MatchResult
                val prefix = match.groupValues[1]
                val numeral = match.groupValues[2]
                val number = ChineseNumbers.parse(numeral)
                val replacement = rule.replacements[prefix]
                // Without a parsed number or a non-blank replacement, the text is returned
                // unchanged.
                if (number != null && replacement != null && !replacement.isBlank()) {
                    val hasChapterSuffix = match.value.contains("章")
                    // Without 章, a numeral of two or more characters made only of digit characters
                    // and holding no 十 or 百 is kept exactly as written.
                    if (!hasChapterSuffix && numeral.length > 1 && !numeral.contains('十') && !numeral.contains('百')) {
                        if (numeral.all { ChineseNumbers.digitValues.containsKey(it) }) {
                            return match.value
                        }
                    }

                    val start = match.range.first
                    // end is the match start plus its trimmed length, so the character checked
                    // next is the one right after the visible heading text.
                    val end = match.value.trim().length + start
                    // A one-character prefix directly followed by a letter or digit is kept as
                    // written, so headings glued to other text are left alone.
                    if (!hasChapterSuffix && prefix.length == 1) {
                        val nextMarker = text.getOrNull(end)
                        if (nextMarker != null && Character.isLetterOrDigit(nextMarker)) {
                            return match.value
                        }
                    }

                    // The rewrite always ends in 章, even when the matched text had none.
                    replacement + ChineseNumbers.toChinese(number) + "章"
                } else {
                    match.value
                }
            }
            16 -> {
                val recomposer = first as g1.c2_2
                val closeCause = second as Throwable?
                val cause = p1 as Throwable?
                synchronized(recomposer.c) {
                    var finalError: Throwable? = null
                    if (closeCause != null) {
                        // A cancellation cause is not attached to the close cause; any other cause
                        // is added as suppressed.
                        if (cause != null && cause !is CancellationException) {
                            closeCause.addSuppressed(cause)
                        }
                        // With no close cause, the recorded error stays null even when a cause is
                        // given.
                        finalError = closeCause
                    }
                    recomposer.e = finalError
                    // The error and the ShutDown state are both set under the same lock, so
                    // readers holding it see them together.
                    recomposer.u.i(androidx.compose.runtime.Recomposer.State.ShutDown)
                }
                Unit
            }
            19 -> {
                val installAction = first as Function0<Any?>
                val selectAction = second as Function1<Any?, Any?>
                val voiceItem = p1 as TtsVoiceItem
                // Placeholder or disabled voices are ignored; a voice without installed data
                // starts the install instead of being selected.
                if (!voiceItem.isPlaceholder && voiceItem.isEnabled) {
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
                val isClosing = match.groupValues[1] == "/"
                val tagName = match.groupValues[2].lowercase(Locale.ROOT)
                if (tagName != "ol" && tagName != "ul") {
                    if (isClosing) {
                        // Only an item that was opened inside an ordered list gets a </wdoli>
                        // closer, so "<ol><li>a</li></ol>" becomes "<ol><wdoli>a</wdoli></ol>".
                        if (itemStack.removeLastOrNull() == true) "</wdoli>" else match.value
                    } else {
                        // The innermost open list decides whether an item is ordered; items
                        // outside any list keep their markup.
                        val ordered = listStack.lastOrNull() == true
                        itemStack.addLast(ordered)
                        if (ordered) "<wdoli>" else match.value
                    }
                } else {
                    if (isClosing) {
                        // removeLastOrNull lets an unmatched closing list tag pass without
                        // throwing.
                        listStack.removeLastOrNull()
                    } else {
                        listStack.addLast(match.groupValues[2].equals("ol", ignoreCase = true))
                    }
                    match.value
                }
            }
            21 -> {
                val activityReference = first as WeakReference<BookDetailActivity>
                val product = second as ProductDetail
                val state = p1 as ShelfStatus
                // The activity is reached only through the weak reference and is skipped once it
                // has been collected, is finishing or is destroyed.
                activityReference.get()
                    ?.takeUnless { it.isFinishing || it.isDestroyed }
                    ?.updateShelfButton(product, state)
                Unit
            }
            22 -> {
                val sourceActivity = first as BookDetailActivity
                val product = second as ProductDetail
                val bookId = p1 as Long
                StoreTracker.trackNavigation(
                    sourceActivity.productId,
                    DetailSection.BUNDLE_PRODUCT,
                    NavigationState.NAVIGATED,
                    bookId.toString(),
                    product.recommendedBooks.size,
                )
                Unit
            }
            24 -> {
                // Persists the web purchase target as JSON under its id.
                val activity = first as OrderConfirmActivity
                val target = second as GrantRecord
                p1 as SessionContext
                val store = activity.targetStore
                val editor = store.prefs.edit()
                val targetId = target.id
                val json = JSONObject()
                json.put("id", targetId)
                val owner = target.owner
                json.put("user", owner.user)
                json.put("process", owner.process)
                json.put("generation", owner.generation)
                json.put("drmEpoch", owner.drmEpoch)
                // Type 1 stores a product target; type 2 also stores the order id.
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
                // commit writes synchronously, and a failed write throws, so true is returned only
                // once the target is stored.
                if (!editor.putString(targetId, json.toString()).commit()) {
                    throw IllegalStateException("web purchase target persistence failed")
                }
                true
            }
            26 -> {
                val manager = first as PayPalPaymentManager
                val scope = second as app.scope.ScopeComposite
                p1 as Throwable
                manager.postResult(scope, PaymentOutcome.FAILURE)
                Unit
            }
            27 -> {
                // Matches the intent data against the configured redirect URI.
                val redirectConfig = second as oa.a0_2
                val intent = p1 as Intent
                val redirectUri = redirectConfig.i
                val response: nt.a_2 = run {
                    // Intent data without a URI yields the no-match response.
                    val data = intent.data ?: return@run la.b_2.b
                    try {
                        val spec = io.ktor.utils.io.internal.p_2.S(redirectUri)
                        // The scheme is compared case-insensitively with the configured one; on a
                        // mismatch, the fallback URI must match the scheme and host exactly.
                        if (data.scheme == null || !data.scheme.equals(spec.e as String?, ignoreCase = true)) {
                            val fallback = spec.f as Uri?
                            if (fallback == null || data.scheme != fallback.scheme || data.host != fallback.host) {
                                return@run la.b_2.b
                            }
                        }
                        la.c_2(data, spec)
                    } catch (e: la.a_2) {
                        // Parse failures are rethrown unchecked instead of being treated as no
                        // match.
                        throw RuntimeException(e)
                    }
                }
                when (response) {
                    is la.c_2 -> oa.u_2(response)
                    is la.b_2 -> oa.t_2.a
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> throw IllegalArgumentException("ReaderCallback2 kind $opcode")
        }
    }
}
