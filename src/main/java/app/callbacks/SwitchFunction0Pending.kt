package app.callbacks

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.core.content.FileProvider
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import app.quote2.QuoteStyleSelection
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import app.core3.BookStoreHelper
import app.drm.migration.DrmV1MigrationBook
import app.quote2.QuoteBackground
import app.quote2.QuoteImage
import app.quote.QuoteImageSaveException
import app.quote.ReaderComponents
import app.quote.SaveRequest
import com.stripe.android.checkout.Checkout
import com.stripe.android.common.nfcscan.NfcScanningAction
import com.stripe.android.common.taptoadd.ui.DefaultTapToAddDelayInteractor
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator
import com.stripe.android.core.networking.DefaultStripeNetworkClient
import com.stripe.android.core.networking.StripeRequest
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncherViewModel
import com.stripe.android.link.ui.inline.LinkInlineSignupKt
import com.stripe.android.link.ui.signup.SignUpScreenKt
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.LinkBrand
import com.stripe.android.paymentelement.EmbeddedPaymentElement
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedContentHelper
import com.stripe.android.payments.core.authentication.DefaultPaymentNextActionHandlerRegistry
import com.stripe.android.paymentsheet.PaymentOptionsViewModel
import com.stripe.android.paymentsheet.PaymentSheetViewModel
import com.stripe.android.paymentsheet.addresselement.AutocompleteScreenKt
import com.stripe.android.paymentsheet.analytics.EventReporter
import com.stripe.android.ui.core.elements.autocomplete.model.AutocompletePrediction
import licensing.CounterKey
import drm.DrmTelemetry
import licensing.LicenseChecker
import licensing.UsageCounter
import app.quote2.CardStyle
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.jvm.internal.Ref
import android.app.Application
import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Members of SwitchFunction0 that nothing in the app calls; moved out unchanged: no constructor call builds
 * kinds 1 to 4 and 16 and up: kinds 1 to 4 are copies of Compose internals (text selection manager,
 * layout nodes) that need obfuscated classes existing nowhere; kinds 9, 14 and 15 need app.quote2.CardStyle,
 * licensing.LicenseChecker, UsageCounter, CounterKey and drm.DrmTelemetry, which exist nowhere; 16 and up
 * forward to Stripe SDK internals (obfuscated static helpers of Checkout,
 * PaymentSheet, Link, embedded payment element ...) that the served library does not expose.
 * Kinds 6 and 10 to 13 have no builder either; they need BookStoreHelper.cancelStatus, QuoteImage.value,
 * QuoteBackground.value, SaveRequest.uri and ReaderComponents.consumer, which exist nowhere.
 */
private class SwitchFunction0Pending(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) {
    fun invoke(): Any? {
        return when (kind) {
            // Kind 7 (moved by H153): built only by app/drm/migration/MigrateTask.kt, which the start does
            // not reach; it needs BookStoreHelper.cancelStatus, isBookAvailable and hasDownloadTask, which
            // exist nowhere.
            7 -> {
                val helper = first as BookStoreHelper
                val book = second as DrmV1MigrationBook
                // True only when the helper is enabled, the book is eligible and its id is not
                // blocked.
                if (helper.cancelStatus != null || !helper.isBookAvailable(book) || BookStoreHelper.hasDownloadTask(book.fileId)) false else true
            }
            6 -> {
                val context = first as CoroutineContext
                val helper = second as BookStoreHelper
                val job = context[Job]
                // A context without a Job counts as active, and only a disabled helper then yields
                // false.
                if (job != null && !job.isActive || helper.cancelStatus != null) false else true
            }
            10 -> {
                (first as (Any?) -> Any?).invoke((second as QuoteImage).value)
                Unit
            }
            11 -> {
                (first as (Any?) -> Any?).invoke((second as QuoteBackground).value)
                Unit
            }
            12 -> {
                val resolver = first as ContentResolver
                val request = second as SaveRequest
                // openInputStream may return null, which kind 13 turns into an exception.
                resolver.openInputStream(request.uri)
            }
            13 -> {
                val source = first as SwitchFunction0
                val components = second as ReaderComponents
                // A null stream from the source callback aborts the save before the consumer runs.
                val stream = source.invoke() as InputStream?
                    ?: throw QuoteImageSaveException(null, "source")
                val consumer = components.consumer
                // use closes the stream even if the consumer throws.
                stream.use { consumer.invoke(it) }
                Unit
            }
            1 -> {
                val manager = first as x1_2
                val size = ((second as androidx.compose.runtime.MutableState<Any?>).value as s3.m).a
                val dragPosition = manager.i()
                // Default result, kept whenever any lookup below is null, the text is empty or the
                // drag x falls too far outside the line.
                var center = 9205357640488583168L
                if (dragPosition != null) {
                    val position = dragPosition.a
                    val text = manager.m()
                    if (text != null && text.b.length != 0) {
                        val handle = manager.r.value as p0.e0_2?
                        val branch = if (handle == null) -1 else z1_2.`$SwitchMap$p0$e0_2`[handle.ordinal]
                        if (branch != -1) {
                            // branches 1 and 2 follow the selection start, branch 3 its end
                            val selection = when (branch) {
                                // The high 32 bits of the packed value give the start offset, and
                                // the low 32 bits the end.
                                1, 2 -> manager.n().b shr 32
                                3 -> manager.n().b and 0xffffffffL
                                else -> throw NoWhenBranchMatchedException()
                            }
                            val offset = selection.toInt()
                            val state = manager.d
                            if (state != null) {
                                val layout = state.d()
                                if (layout != null) {
                                    val current = manager.d
                                    if (current != null) {
                                        val visibleText = current.a.a
                                        if (visibleText != null) {
                                            // The offset is clamped to 0..length of the visible
                                            // text, so the line lookup never gets an offset past
                                            // its end.
                                            val transformedOffset = manager.b.originalToTransformed(offset)
                                                .coerceIn(0, visibleText.b.length)
                                            val x = Float.fromBits((layout.d(position) shr 32).toInt())
                                            val result = layout.a
                                            val paragraph = result.b
                                            val line = paragraph.d(transformedOffset)
                                            val lineLeft = result.e(line)
                                            val lineRight = result.f(line)
                                            // The x is clamped to the line span, whichever of
                                            // lineLeft and lineRight is smaller.
                                            val clampedX = x.coerceIn(min(lineLeft, lineRight), max(lineLeft, lineRight))
                                            // With a size high word of 40 the tolerance is 20, so
                                            // x = 130 on a line spanning 0..100 (clamped to 100,
                                            // off by 30) keeps the default.
                                            if (s3.m.b(size, 0L) || !(abs(x - clampedX) > (size shr 32).toInt() / 2)) {
                                                val top = paragraph.f(line)
                                                // Midway between f(line) and b(line), e.g. 10 and 30
                                                // give 20.
                                                val centerY = (paragraph.b(line) - top) / 2 + top
                                                // Packs the x float bits high and the y float bits
                                                // low, e.g. 1.0f and 2.0f give 0x3F80000040000000.
                                                center = (clampedX.toRawBits().toLong() shl 32) or
                                                    (centerY.toRawBits().toLong() and 0xffffffffL)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                a2.b_2(center)
            }
            2 -> {
                val node = first as b0.r
                val scope = second as u2.h0_2
                node.w = node.r.a(scope.a.c(), scope.layoutDirection, scope)
                Unit
            }
            3 -> {
                (first as Ref.ObjectRef<Any?>).element = u2.l.h(second as b0.p0_2, s2.n1_2.a)
                Unit
            }
            4 -> {
                val owner = first as b1.d2_2
                val callback = second as Function1<*, *>
                b1.c2_2(owner, callback)
            }
            9 -> {
                (first as (CardStyle) -> Any?).invoke(second as CardStyle)
                Unit
            }
            14 -> {
                val rule = first as String?
                val checker = second as LicenseChecker
                // Nothing is recorded when no rule is given.
                if (rule != null) {
                    (checker.owner.telemetry as DrmTelemetry).record("drm_license_rejected", mapOf("rule" to rule))
                }
                Unit
            }
            15 -> {
                val counter = first as UsageCounter
                val key = second as CounterKey
                // Count and changed flag are updated under one lock, so observers never see the
                // flag without the new count, e.g. a missing key becomes 1.
                synchronized(counter.lock) {
                    val counts = counter.counts
                    val current = counts.get(key) as Int?
                    counts.put(key, (current ?: 0) + 1)
                    counter.changed.value = true
                }
                Unit
            }
            // Kinds 16 and up forward to library helpers; every kind not listed, including
            // negatives, reaches the last branch.
            16 -> Checkout.Companion.b(first as Context, second as Checkout.State)
            17 -> NfcScanningAction.a(first as e.l, second as NfcScanningAction)
            18 -> DefaultTapToAddDelayInteractor.Factory.a(
                first as DefaultTapToAddDelayInteractor.Factory,
                second as TapToAddNavigator.Screen
            )
            19 -> DefaultStripeNetworkClient.b(first as DefaultStripeNetworkClient, second as StripeRequest)
            20 -> GooglePayPaymentMethodLauncherViewModel.Factory.b(
                first as GooglePayPaymentMethodLauncherViewModel.Factory,
                second as Application
            )
            21 -> LinkInlineSignupKt.c(first as CoroutineScope, second as m0.a_2)
            22 -> SignUpScreenKt.b(first as Function1<*, *>, second as String)
            23 -> EmbeddedPaymentElement.RowSelectionBehavior.Companion.a(
                first as EmbeddedPaymentElement.RowSelectionBehavior,
                second as EmbeddedPaymentElement
            )
            24 -> DefaultEmbeddedContentHelper.i(first as DefaultEmbeddedContentHelper, second as PaymentMethodMetadata)
            25 -> DefaultPaymentNextActionHandlerRegistry.a(first as DefaultPaymentNextActionHandlerRegistry, second as Context)
            26 -> PaymentOptionsViewModel.i(first as PaymentOptionsViewModel, second as EventReporter)
            27 -> PaymentSheetViewModel.m(first as PaymentSheetViewModel, second as EventReporter)
            28 -> PaymentSheetViewModel.i(first as PaymentSheetViewModel, second as LinkBrand)
            // Kind 8, moved from SwitchFunction0: built only by androidx/lifecycle/z_2.kt's role 1, which nothing
            // constructs (QuoteImageEditorActivity renders through its own generateImage); it needs the
            // screen's renderer, exporter and buildQuoteContent, which it does not have.
            8 -> {
                val editor = first as QuoteImageEditorActivity
                val style = second as QuoteStyleSelection
                val renderer = editor.renderer
                // Renders at a fixed width of 1080 pixels, with the bitmap height taken from the
                // layout.
                val layout = renderer.layout(QuoteImageEditorActivity.buildQuoteContent(editor, style), 1080)
                val bitmap = Bitmap.createBitmap(1080, layout.bounds.height, Bitmap.Config.ARGB_8888)
                renderer.draw(layout, Canvas(bitmap))
                val uri: Uri
                // The bitmap is recycled in finally whether export succeeds or throws, so only the
                // Uri of the exported file outlives this block.
                try {
                    val exporter = editor.exporter
                    val file = exporter.export(bitmap)
                    val context: Context = exporter.activity as QuoteImageEditorActivity
                    // FileProvider resolves the authority against the manifest, so this suffix
                    // must match the declared provider.
                    uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                } finally {
                    bitmap.recycle()
                }
                uri
            }
            else -> AutocompleteScreenKt.b(first as Function1<*, *>, second as AutocompletePrediction)
        }
    }
}
