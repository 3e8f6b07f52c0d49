package com.pelnetec.talnenia.ui.reader.readium

import android.os.CancellationSignal
import android.net.Uri
import android.content.Intent
import java.util.concurrent.CancellationException
import app.speech.text.ChineseNumbers
import app.speech.text.ReplacementTable
import html.BodyTagPattern
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import app.error.ApiException2
import com.pelnetec.talnenia.ui.read.ReadBackCallback
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.RecommendBookListActivity
import dialog.LoadingDialogs
import app.network2.ErrorWrapper
import app.diagnostics2.ResultKind
import ui.toast.ToastUtils
import java.util.concurrent.Executor
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref

/** Members of ReaderCallback2 that nothing in the app calls; moved out unchanged: they need Compose runtime/foundation, credentials play-services and Stripe internals (obfuscated d0, b1, a2, g1, z4, f5, h0, s2, rt, ay, y0 classes) and list-activity helpers that exist nowhere. Kinds 1 and 13 (no builder; html.BodyTagPattern, ReplacementTable and BookContent.readText exist nowhere) and 16 (a Recomposer internals copy, built only by CallbackDispatcher kind 2, which nothing builds) were moved later, and kind 27 (a copy of Braintree browser-switch internals), whose only builder, app/store/BrowserSwitchHandler.java, is now built only from PayPalPaymentManagerPending.kt. */
private class ReaderCallback2Pending(private val opcode: Int, private val first: Any?, private val second: Any?) {
    /**
     * This constructor puts the book in first and the spine list in second, matching the casts in
     * opcode 1.
     */
    constructor(spineEntries: ArrayList<*>, book: BookContent) : this(1, book, spineEntries)

    fun invoke(p1: Any?): Any? {
        return when (opcode) {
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
            0 -> {
                // Reads one EPUB entry as UTF-8 text; any failure yields null.
                val book = first as BookContent
                val isCurrent = second as com.stripe.android.view.a_2
                val href = p1 as String
                // The zip file is closed by use even when reading throws, and runCatching turns
                // any failure, including an unmatched result type, into null.
                runCatching {
                    ZipFile(book.epubPath).use { zipFile ->
                        val entries = zipFile.entries()
                            .iterator()
                            .asSequence()
                            .mapNotNull(ZipEntry::getName)
                            .toList()
                        // 33554432 bytes = 32 MiB read limit
                        when (val result = book.readEntry(zipFile, y0.j_2(entries), href, 33554432, isCurrent, true)) {
                            is ReadSuccess -> if ((isCurrent.invoke() as Boolean) && !book.isClosed()) {
                                // The bytes are decoded only if the request is still current and
                                // the book is still open after the read; otherwise the result is
                                // dropped as null.
                                String(result.bytes, Charsets.UTF_8)
                            } else {
                                null
                            }
                            ReadMissing,
                            ReadRejected,
                            -> null
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                }.getOrNull()
            }
            6 -> {
                // Slices the bytes to the requested range, clamped to the array bounds.
                val contentRange = second as rt.l?
                val allBytes = p1 as ByteArray
                when {
                    // Without a range, a copy is returned, so callers never share the caller's
                    // array.
                    contentRange == null -> allBytes.copyOf()
                    allBytes.isEmpty() -> ByteArray(0)
                    else -> {
                        // Both ends are clamped; with 10 bytes and range 5..100, the copy is bytes
                        // 5..9, and range 12..15 gives start 12 above end 9, so an empty array is
                        // returned.
                        val start = contentRange.a.coerceAtLeast(0L)
                        val endInclusive = contentRange.b.coerceAtMost(allBytes.size - 1L)
                        if (start <= endInclusive && start < allBytes.size) {
                            // copyOfRange takes an exclusive end, hence the +1; both ends are
                            // already within the array, so toInt cannot overflow.
                            allBytes.copyOfRange(start.toInt(), (endInclusive + 1L).toInt())
                        } else {
                            ByteArray(0)
                        }
                    }
                }
            }
            7 -> {
                val owner = first as d0.a_2
                val node = second as d0.g_2
                p1 as Throwable?
                owner.a.j(node)
                Unit
            }
            8 -> {
                val target = first as b1.b0_2
                val dragState = second as d0.o0_2
                val velocity = (p1 as d0.t_2).a
                // The velocity's sign is flipped when dragState.N is set.
                val scaled = if (dragState.N) {
                    a2.b_2.i(velocity, -1.0f)
                } else {
                    a2.b_2.i(velocity, 1.0f)
                }
                // Packed pair: low 32 bits for the vertical axis, high 32 bits for the horizontal one.
                val axisDelta = Float.fromBits(
                    (if (dragState.J == androidx.compose.foundation.gestures.Orientation.Vertical) scaled and 0xffffffffL else scaled shr 32).toInt(),
                )
                when (target.a) {
                    0 -> {
                        val cell = target.b as b1.c0_2
                        b1.z_2.a(cell.n, cell.e(axisDelta))
                    }
                    else -> {
                        val scroller = target.b as e1.j_2
                        val holder = scroller.m_2
                        val delta = scroller.e(axisDelta)
                        val inner = holder.a
                        inner.i.v(delta)
                        inner.j.v(0.0f)
                    }
                }
                Unit
            }
            9 -> {
                val dragger = first as d0.m2_2
                val dragState = second as d0.o2_2
                val movement = p1 as d0.t_2
                // The sign comes from movement.b; the velocity is reduced along the horizontal or
                // vertical axis before it is scaled.
                val sign = if (movement.b) -1.0f else 1.0f
                val velocity = movement.a
                dragger.a(
                    a2.b_2.i(
                        if (dragState.d == androidx.compose.foundation.gestures.Orientation.Horizontal) {
                            a2.b_2.a(velocity, 1, 0.0f, 0.0f)
                        } else {
                            a2.b_2.a(velocity, 2, 0.0f, 0.0f)
                        },
                        sign,
                    ),
                    1,
                )
                Unit
            }
            10 -> {
                val item = first as d0.c3_2
                val consumer = second as Function1<Float, Any?>
                p1 as Long
                val pending = item.e
                // The pending value is zeroed before the consumer runs, so it is handed on only
                // once.
                item.e = 0.0f
                consumer.invoke(pending)
                Unit
            }
            11 -> {
                val registry = first as f.b_2
                val callback = second as e.f_2
                p1 as g1.k0_2
                registry.a(callback)
                // The returned disposer holds the same registry and callback that were just
                // registered.
                RegistrationDisposer(1, registry, callback)
            }
            12 -> {
                val registry = first as f.b_2
                val callback = second as e.h_2
                p1 as g1.k0_2
                registry.a(callback)
                // Same as opcode 11, with a different callback type and disposer variant.
                RegistrationDisposer(2, registry, callback)
            }
            14 -> {
                val executor = first as Executor
                val controller = second as z4.d_2
                val error = p1 as a5.f_2
                executor.execute(f5.c_2(controller, error, 0))
                Unit
            }
            15 -> {
                val composition = first as g1.z_2
                val listener = second as w.g0_2?
                composition.A(p1)
                listener?.a(p1)
                Unit
            }
            17 -> {
                val cancellationSignal = first as CancellationSignal?
                val controller = second as g5.c_2
                val context = controller.e
                val signInResult = p1 as kd.f_2
                // Cancellation is checked before launching and again after a failed launch, so a
                // cancelled request neither starts the activity nor reports the failure.
                if (!e5.e_2.a(cancellationSignal)) {
                    val intent = Intent(context, HiddenActivity::class.java)
                    f5.b_2.a(controller.i, intent, "BEGIN_SIGN_IN")
                    intent.putExtra("EXTRA_FLOW_PENDING_INTENT", signInResult.a)
                    try {
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        if (!e5.e_2.a(cancellationSignal)) {
                            controller.e().execute(ak.a_2(22, controller))
                        }
                    }
                }
                Unit
            }
            18 -> {
                val activity = first as d.l?
                val action = second as Function0<Any?>
                p1 as g1.k0_2
                val backCallback = ReadBackCallback(4, action)
                // With no activity, nothing is registered, but a disposer is still returned.
                activity?.onBackPressedDispatcher?.b(backCallback)
                e.b_2(2, backCallback)
            }
            23 -> {
                val reporter = first as OnceReporter?
                val activity = second as NewBookListActivity
                val error = p1 as Throwable
                val cache = SharedCacheHolder.cacheFactory
                reporter?.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(error), a1.y0_2(15, cache))
                // Only ApiException2 shows a toast; the refresh and loading indicators are ended
                // for every error.
                if (error is ApiException2) {
                    ToastUtils.showShortToast(com.pelnetec.talnenia.R.string.get_list_data_failure)
                }
                // The refresh is ended before the loading dialog is dismissed, even when there is
                // no reporter.
                activity.refreshLayout.l()
                activity.dismissLoadingDialog()
                Unit
            }
            25 -> {
                val activity = first as OrderConfirmActivity
                val tracker = second as ay.d_2
                p1 as SessionContext
                val store = activity.targetStore
                val targetId = tracker.e as String
                // As with storing, a failed removal throws rather than returning false.
                if (!store.prefs.edit().remove(targetId).commit()) {
                    throw IllegalStateException("web purchase target removal failed")
                }
                true
            }
            28 -> {
                val reporterRef = first as Ref.ObjectRef<*>
                val activity = second as RecommendBookListActivity
                val error = p1 as Throwable
                val cache = SharedCacheHolder.cacheFactory
                val reporter = reporterRef.element as OnceReporter?
                reporter?.report(ResultKind.FAILURE, ErrorWrapper.buildErrorTag(error), a1.y0_2(14, cache))
                activity.refreshLayout.l()
                LoadingDialogs.dismiss(activity)
                Unit
            }
            else -> {
                val target = first as h0.c1_2
                val path = second as s2.p1_2
                val drawScope = p1 as s2.o1_2
                // target.q chooses between the two path draw calls; both get the same converted o
                // and p values.
                if (target.q) {
                    s2.o1_2.m(drawScope, path, drawScope.m0(target.o), drawScope.m0(target.p))
                } else {
                    drawScope.i(path, drawScope.m0(target.o), drawScope.m0(target.p), 0.0f)
                }
                Unit
            }
        }
    }
}
