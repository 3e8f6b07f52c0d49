package app.callbacks

import app.callbacks.g0_2
import app.callbacks.x1_2
import app.callbacks.y0_2
import analytics.ChapterAnchor
import analytics.EntryTrigger
import analytics.ItemPosition
import analytics.LaunchTrigger
import analytics.LoadTrigger
import analytics.OpenTrigger
import analytics.Origin
import analytics.OriginTags
import analytics.Outcome
import analytics.PreparationSnapshot
import analytics.Reason
import analytics.Stage
import analytics.StartTrigger
import analytics.TriggerEvent
import analytics.ViewTrigger
import android.content.ContentResolver
import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import com.google.android.gms.internal.measurement.b4_2
import com.google.android.gms.internal.measurement.k4_2
import com.google.android.gms.internal.measurement.l4_2
import com.pelnetec.talnenia.drm.DrmLazyTask
import content.LabeledValue
import events.ToggleChanged
import java.io.InputStream
import quote.FileNameStamp
import quote.QuoteSaveException
import refresh.RefreshCallback
import refresh.RefreshController
import refresh.RefreshState
import refresh.RefreshTrigger
import state.ToggleStore
import store.Product
import timing.Stopwatch
import app.holder.MultiHolder

/** Roles (kinds 0-28) of AppContainer that nothing in the app builds; moved out unchanged: they need Compose and
 * Play services internals or classes that exist nowhere. */
private class AppContainerPending(private val kind: Int, private val target: Any?) : (Any?) -> Any? {
    /**
     * The helper is not kept, and the product is handled as kind 8.
     */
    constructor(helper: MultiHolder, product: Product) : this(8, product)

    override fun invoke(p: Any?): Any? {
        return when (kind) {
            0 -> {
                val selection = target as k4_2
                val change = p as o2.x_2
                val position = change.c
                val fieldState = selection.d as x1_2
                // The selection is applied, and the change consumed, only when fieldState.k()
                // holds, the text is non-empty and d?.d() is non-null.
                if (fieldState.k() && !fieldState.n().a.b.isEmpty() && fieldState.d?.d() != null) {
                    selection.H(fieldState.n(), position, false, g0_2.d)
                    change.a()
                }
                Unit
            }
            1 -> { val tags = target as OriginTags; val map = (p as MutableMap<String, Any?>); tags.putOriginTags(map); Unit }
            2 -> { val reason = target as Reason; val map = (p as MutableMap<String, Any?>); map.put("e_reason", reason.id); Unit }
            // The provider is always "google" for this kind.
            3 -> { val source = target as a8.m; val map = (p as MutableMap<String, Any?>); map.put("e_origin", (source.c as Origin).id); map.put("e_provider", "google"); Unit }
            4 -> { val stage = target as Stage; val map = (p as MutableMap<String, Any?>); map.put("e_stage", stage.id); Unit }
            5 -> { val event = target as TriggerEvent; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", event.trigger.id); Unit }
            // A null index or total is left out of the map.
            6 -> { val position = target as ItemPosition; val map = (p as MutableMap<String, Any?>); position.index?.let { map.put("n_index", it.toInt()) }; position.total?.let { map.put("n_total", it.toInt()) }; Unit }
            7 -> { val stopwatch = target as Stopwatch; val map = (p as MutableMap<String, Any?>); map.put("e_result", "callback"); map.put("n_elapsed_ms", stopwatch.elapsedMs()); Unit }
            8 -> { val product = target as Product; val map = (p as MutableMap<String, Any?>); MultiHolder.putProductInfo(map, product); Unit }
            9 -> { val outcome = target as Outcome; val map = (p as MutableMap<String, Any?>); map.put("e_outcome", outcome.id); Unit }
            10 -> { val trigger = target as LoadTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); Unit }
            11 -> { val trigger = target as OpenTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); Unit }
            12 -> { val trigger = target as ViewTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); map.put("b_view_hidden", false); Unit }
            13 -> { val trigger = target as StartTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); Unit }
            // This kind never reads target.
            14 -> { val map = (p as MutableMap<String, Any?>); map.put("n_product_count", 0); map.put("b_retry", false); map.put("b_view_hidden", false); Unit }
            15 -> { val trigger = target as EntryTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); Unit }
            16 -> { val trigger = target as LaunchTrigger; val map = (p as MutableMap<String, Any?>); map.put("e_trigger", trigger.id); Unit }
            // The task is run on every call, so each event records a fresh snapshot. The state
            // name is lowercased.
            17 -> { val task = target as DrmLazyTask; val map = (p as MutableMap<String, Any?>); val snapshot = (task.invoke() as PreparationSnapshot); map.putAll(mapOf(Pair("n_chapter", snapshot.chapter), Pair("e_decision", snapshot.decision.wireName), Pair("e_state", snapshot.state.name.lowercase()), Pair("b_pause_requested", snapshot.pauseRequested), Pair("b_has_host", snapshot.hasHost), Pair("b_manual_preparation", snapshot.manualPreparation))); Unit }
            // A negative chapter is left out, and a null anchor is skipped.
            18 -> { val anchor = target as ChapterAnchor; val map = (p as MutableMap<String, Any?>); if (anchor.chapter >= 0) map.put("n_chapter", anchor.chapter); anchor.anchor?.let { map.put("n_anchor", it.toInt()) }; Unit }
            // A ToggleChanged is dispatched only when the reducer does not consume the value.
            19 -> { val store = target as ToggleStore; val enabled = p as Boolean; if (!store.reducer.consume(enabled)) store.dispatch(ToggleChanged(enabled)); Unit }
            20 -> {
                // Border drawing: chooses a draw path by outline kind, caching the border path and bitmap on the node.
                val node = target as b0.w_2
                val scope = p as y1.c_2
                val width = node.r
                // A negative scaled width or a zero-sized area skips the border and draws y0_2(16)
                // instead.
                if (scope.density * width >= 0f && a2.e_2.c(scope.a.c()) > 0f) {
                    // When s3.f_2.b(node.r, 0f) holds, a 1-pixel stroke is used. Otherwise the
                    // width is scaled by density and rounded up to whole pixels.
                    val strokeWidth = if (s3.f_2.b(node.r, 0f)) 1f else Math.ceil((scope.density * node.r).toDouble()).toFloat()
                    val minDimension = a2.e_2.c(scope.a.c())
                    val two = 2f
                    // The stroke never exceeds half the smaller side, rounded up. Width 3 at
                    // density 2 gives 6, but a 10-pixel minimum side caps it at 5.
                    val stroke = Math.min(strokeWidth, Math.ceil((minDimension / two).toDouble()).toFloat())
                    val halfStroke = stroke / two
                    // Packs halfStroke into both 32-bit halves, so x and y are equal. A half
                    // stroke of 2.5 puts the bits of 2.5 in each half.
                    val topLeft = (halfStroke.toRawBits().toLong() shl 32) or (halfStroke.toRawBits().toLong() and 0xffffffffL)
                    // The inset size removes half a stroke from each edge. A 100x40 area with
                    // stroke 4 gives 96x36.
                    val insetWidth = Float.fromBits((scope.a.c() shr 32).toInt()) - stroke
                    val insetHeight = Float.fromBits((scope.a.c() and 0xffffffffL).toInt()) - stroke
                    val insetSize = (insetWidth.toRawBits().toLong() shl 32) or (insetHeight.toRawBits().toLong() and 0xffffffffL)
                    val doubleStroke = stroke * two
                    // When two strokes cover the smaller side, the border is filled as a solid
                    // shape rather than stroked.
                    val fillArea = doubleStroke > a2.e_2.c(scope.a.c())
                    val outline = node.t.a(scope.a.c(), scope.a.layoutDirection, scope)
                    if (outline is b2.l0_2) {
                        val brush = node.s
                        val path = outline.f
                        if (fillArea) {
                            scope.a(an.e_2(19, outline, brush))
                        } else {
                            val colorFilter: b2.p_2?
                            val bitmapConfig: Int
                            if (brush != null) {
                                val tint = b2.w_2.b(brush.a, 1f, 14)
                                colorFilter = b2.p_2(tint, 5)
                                bitmapConfig = 1
                            } else {
                                bitmapConfig = 0
                                colorFilter = null
                            }
                            val bounds = path.d()
                            val top = bounds.b
                            val left = bounds.a
                            if (node.q == null) {
                                node.q = b0.s()
                            }
                            val cache = node.q!!
                            var borderPath = cache.d
                            if (borderPath == null) {
                                borderPath = b2.o_2.a()
                                cache.d = borderPath
                            }
                            borderPath.g()
                            b2.l.b(borderPath, bounds)
                            borderPath.f(borderPath, path, 0)
                            val bitmapRef = kotlin.jvm.internal.b0_2(0)
                            // The bitmap size is the path bounds rounded up per axis, with width
                            // in the high 32 bits and height in the low 32 bits. Bounds 10.2 to
                            // 50.7 give a width of 41.
                            val pixelSize = (Math.ceil((bounds.c - left).toDouble()).toFloat().toInt().toLong() shl 32) or
                                (Math.ceil((bounds.d - top).toDouble()).toFloat().toInt().toLong() and 0xffffffffL)
                            val bitmapCache = node.q!!
                            var bitmap = bitmapCache.a
                            var canvas = bitmapCache.b
                            val currentConfig = if (bitmap != null) b2.h0_2(b2.i_2.d(bitmap.a.config!!)) else null
                            var configMatches = false
                            // A cached config that reads 0 counts as a match whatever bitmapConfig
                            // is. Otherwise the config must equal bitmapConfig, and a missing
                            // bitmap never matches.
                            if (currentConfig == null || currentConfig.a != 0) {
                                val existingConfig = if (bitmap != null) b2.h0_2(b2.i_2.d(bitmap.a.config!!)) else null
                                if (existingConfig != null && bitmapConfig == existingConfig.a) {
                                    configMatches = true
                                }
                            } else {
                                configMatches = true
                            }
                            // Reuse the cached bitmap only if it is large enough and of a matching config.
                            if (bitmap == null || canvas == null ||
                                Float.fromBits((scope.a.c() shr 32).toInt()) > bitmap.a.width ||
                                Float.fromBits((scope.a.c() and 0xffffffffL).toInt()) > bitmap.a.height ||
                                !configMatches
                            ) {
                                bitmap = b2.e0_2.f((pixelSize shr 32).toInt(), (pixelSize and 0xffffffffL).toInt(), bitmapConfig)
                                bitmapCache.a = bitmap
                                canvas = b2.e0_2.a(bitmap)
                                bitmapCache.b = canvas
                            }
                            var drawScope = bitmapCache.c
                            if (drawScope == null) {
                                drawScope = d2.b_2()
                                bitmapCache.c = drawScope
                            }
                            val drawContext = drawScope.b
                            val drawParams = drawScope.a
                            val drawSize = jc.b_2.C(pixelSize)
                            val layoutDirection = scope.a.layoutDirection
                            // The cached draw scope is shared across calls, so its density,
                            // direction, canvas and size are saved here and restored after
                            // drawing.
                            val prevDensity = drawParams.a
                            val asDrawScope: d2.d_2 = drawScope
                            val prevLayoutDirection = drawParams.b
                            val prevCanvas = drawParams.c
                            val prevSize = drawParams.d
                            drawParams.a = scope
                            drawParams.b = layoutDirection
                            drawParams.c = canvas
                            drawParams.d = drawSize
                            // Paired with canvas.q() after drawing.
                            canvas.d()
                            d2.d_2.E(asDrawScope, b2.w_2.b, drawSize, 0f, null, 58)
                            // Shifts drawing so the path bounds start at the bitmap origin. The
                            // finally block undoes the shift even if drawing throws.
                            val offsetX = -left
                            val offsetY = -top
                            (drawContext.b as ag.g_2).M(offsetX, offsetY)
                            try {
                                d2.d_2.u(asDrawScope, outline.f, brush, 0f, d2.h_2(doubleStroke, 0f, 0, 0, 30), 52)
                                val one = 1f
                                // Scales by one extra pixel per axis around the centre. A
                                // 100-pixel width gives 101/100 = 1.01.
                                val scaleX = (Float.fromBits((asDrawScope.c() shr 32).toInt()) + one) / Float.fromBits((asDrawScope.c() shr 32).toInt())
                                val scaleY = (Float.fromBits((asDrawScope.c() and 0xffffffffL).toInt()) + one) / Float.fromBits((asDrawScope.c() and 0xffffffffL).toInt())
                                val center = asDrawScope.o0()
                                // The size saved here is put back in the finally block, together
                                // with the paired w().d() and w().q() calls.
                                val savedSize = drawContext.G()
                                drawContext.w().d()
                                try {
                                    (drawContext.b as ag.g_2).H(scaleX, scaleY, center)
                                    d2.d_2.u(asDrawScope, borderPath, brush, 0f, null, 28)
                                } finally {
                                    drawContext.w().q()
                                    drawContext.S(savedSize)
                                }
                            } finally {
                                (drawContext.b as ag.g_2).M(-offsetX, -offsetY)
                            }
                            canvas.q()
                            drawParams.a = prevDensity
                            drawParams.b = prevLayoutDirection
                            drawParams.c = prevCanvas
                            drawParams.d = prevSize
                            // Bitmap.prepareToDraw lets the platform build its draw caches before
                            // the bitmap is handed to the draw call.
                            bitmap.a.prepareToDraw()
                            // The reference carries the bitmap into the b0.v_2 draw step.
                            bitmapRef.a = bitmap
                            scope.a(b0.v_2(bounds, bitmapRef, pixelSize, colorFilter, 0))
                        }
                    } else if (outline is b2.n0_2) {
                        val brush = node.s
                        val roundRect = outline.f
                        // When m7.a_2.s(roundRect) holds, the b0.u_2 draw step is used. Otherwise
                        // a path is built and cached on the node.
                        if (m7.a_2.s(roundRect)) {
                            val cornerRadius = roundRect.e
                            val strokeStyle = d2.h_2(stroke, 0f, 0, 0, 30)
                            scope.a(b0.u_2(fillArea, brush, cornerRadius, halfStroke, stroke, topLeft, insetSize, strokeStyle))
                        } else {
                            if (node.q == null) {
                                node.q = b0.s()
                            }
                            val cache = node.q!!
                            var borderPath = cache.d
                            if (borderPath == null) {
                                borderPath = b2.o_2.a()
                                cache.d = borderPath
                            }
                            borderPath.g()
                            b2.l.c(borderPath, roundRect)
                            if (!fillArea) {
                                val innerPath = b2.o_2.a()
                                // The inner rectangle is inset by one full stroke on each side.
                                // Width 100 with stroke 4 spans 4 to 96.
                                val innerRight = roundRect.b() - stroke
                                val innerBottom = roundRect.a() - stroke
                                val topLeftRadius = b0.q_2.q(roundRect.e, stroke)
                                val topRightRadius = b0.q_2.q(roundRect.f, stroke)
                                val bottomLeftRadius = b0.q_2.q(roundRect.h_3, stroke)
                                val bottomRightRadius = b0.q_2.q(roundRect.g, stroke)
                                b2.l.c(innerPath, a2.d_2(stroke, stroke, innerRight, innerBottom, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius))
                                borderPath.f(borderPath, innerPath, 0)
                            }
                            scope.a(an.e_2(18, borderPath, brush))
                        }
                    } else {
                        // Only the three known outline kinds are drawable, and any other kind
                        // throws.
                        if (outline !is b2.m0_2) throw a3.e_2()
                        val brush = node.s
                        // A filled border uses the full area from the origin. A stroked border
                        // starts at half a stroke and uses the inset size.
                        val offset = if (fillArea) 0L else topLeft
                        val size = if (fillArea) scope.a.c() else insetSize
                        val style: d2.e_2 = if (fillArea) d2.g_2.a else d2.h_2(stroke, 0f, 0, 0, 30)
                        scope.a(b0.t_2(brush, offset, size, style, 0))
                    }
                } else {
                    scope.a(y0_2(16))
                }
            }
            // The callback runs only while node.v is true.
            21 -> { val node = target as b0.g0_2; if (node.v) node.w_3.invoke(); Unit }
            // The whole delta plus the carried fraction state.f is tried, but only a whole number
            // of units is applied, and the rounding remainder goes back into state.f for the next
            // call. For example, value 10, delta 2.6 and carry 0.3 give f = 12.9. If k equals f,
            // consumed is 2.9, value becomes 13, state.f becomes -0.1, and 2.6 is returned. When k
            // differs from f, only consumed is returned.
            22 -> { val state = target as b0.f2_2; val floatValue = (p as Float); val value = state.a; val f = value.p() + floatValue + state.f; val k = b4_2.k(f, 0f, state.e.p() + 0f); val inRange = if (f == k) 1 else 0; val consumed = k - value.p(); val round = Math.round(consumed); value.v(value.p() + round); state.f = consumed - round; if (inRange == 0) consumed else floatValue }
            23 -> { val owner = target as b1.c2_2; owner.a().W(b1.a2_2.a) }
            24 -> { val density = target as s3.c_2; density.W(b1.n3_2.a) }
            25 -> {
                val typeface = target as f3.q0_2
                val item = p as f3.f_2
                val annotation = item.a as f3.c_2
                // Only annotations whose b is null receive the typeface. All other items are
                // returned unchanged.
                if (annotation is f3.n_2 && annotation.b == null) {
                    f3.f_2.a(item, f3.n_2(annotation.a, typeface, annotation.c), 0, 14)
                } else if (annotation is f3.m && annotation.b == null) {
                    f3.f_2.a(item, f3.m(annotation.a, typeface, annotation.c), 0, 14)
                } else {
                    item
                }
            }
            26 -> {
                val controller = target as RefreshController
                val coordinator = controller.coordinator()
                val trigger = RefreshTrigger.NETWORK
                val gates = coordinator.gates
                val state = (gates.b as b0.n0_2).invoke() as RefreshState
                // The coordinator is stopped when refresh is disabled, not allowed or suspended,
                // or when gate a yields null. A network refresh is scheduled in every case.
                if (!state.isEnabled || !state.isAllowed || state.isSuspended || (gates.a as b0.n0_2).invoke() == null) {
                    coordinator.stop()
                }
                coordinator.schedule(trigger)
                Unit
            }
            27 -> { val callback = target as RefreshCallback; callback.invoke() }
            // The title and the value are joined on separate lines.
            28 -> { val item = target as LabeledValue; val semantics = p as c3.b0_2; c3.y_2.f(semantics, item.title + "\n" + item.value.a()); Unit }
            else -> Unit
        }
    }
}
