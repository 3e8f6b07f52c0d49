package app.analytics

import app.draw.DrawCacheScope
import app.render.BrushSpec
import app.ui.SheetStateLambda
import app.util2.ComposeUtils
import app.callbacks.ActionChannel
import app.callbacks.ActionEvent
import app.callbacks.PositionAnchor
import app.common.AppUtils
import app.compose.SelectionAnchor
import app.graphics.CanvasScope
import app.layout.LayoutRect
import app.render.ViewBounds
import app.runtime.FrameCallbackHolder
import app.semantics.ActionDispatcher
import app.store.OptionalValue
import app.support.TimestampFormatter
import app.web.ContentWebView
import com.pelnetec.talnenia.ui.widgets.LoadingProgressView
import android.content.res.ColorStateList
import android.widget.ProgressBar

/** Members of ReaderActionLambda that nothing in the app calls (no ReaderActionLambda is built with kind 5, 6, 8, 9, 10, 12
 * or 13); moved out unchanged: they need Compose internals (frame clock, canvas draw scope, text selection) and classes
 * that exist nowhere (ContentWebView, LoadingProgressView, OptionalValue, TimestampFormatter, LayoutRect, ViewBounds).
 * Kind 11 is built only by app.qrlogin.ComposableLambdaDispatcher(3), which only app/compose/RenderLayer.java builds, and
 * nothing references RenderLayer; it needs Compose draw-cache internals and ComposeUtils.createCirclePainter (itself in
 * ComposeUtilsPending.kt). */
private class ReaderActionLambdaPending(val value: Long, val kind: Int) {
    fun invoke(params: Any?): Any? {
        val id = this.value
        when (this.kind) {
            11 -> {
                val drawScope = params as DrawCacheScope
                // The radius is half the target's width.
                val radius = Float.fromBits((drawScope.drawTarget.size() shr 32).toInt()) / 2f
                val mask = ComposeUtils.createCirclePainter(drawScope, radius)
                val cutter = BrushSpec(id, 5)
                return drawScope.onDraw(SheetStateLambda(radius, mask, cutter, 3))
            }

            5 -> {
                val holder = params as FrameCallbackHolder
                val onErr = holder.onFrame
                // The frame is resumed only when both the callback and its continuation are set.
                // Otherwise nothing happens.
                if (onErr != null) {
                    val cont = holder.continuation
                    if (cont != null) {
                        // An exception from the callback reaches the continuation as a failure
                        // instead of propagating here.
                        val validated = runCatching {
                            onErr.invoke(id)
                        }
                        cont.resumeWith(validated)
                    }
                }

            }

            6 -> {
                val targetView = params as ContentWebView
                targetView.settings.setJavaScriptEnabled(true)
                targetView.settings.setSupportZoom(true)
                targetView.settings.setBuiltInZoomControls(true)
                // Pinch zoom stays on while the on-screen zoom buttons are hidden.
                targetView.settings.setDisplayZoomControls(false)
                targetView.settings.setLoadWithOverviewMode(true)
                targetView.settings.setUseWideViewPort(true)
                targetView.setVerticalScrollBarEnabled(false)
                targetView.setHorizontalScrollBarEnabled(false)
                targetView.setBackgroundColor(ViewBounds.toArgb(id))
                // 2 is Android's hardware layer type.
                targetView.setLayerType(2, null)

            }

            8 -> {
                val canvas = params as CanvasScope
                // Draws two diagonals inset by 2 dp to form an X. On a 100x100 px canvas with a 5
                // px inset, the lines run (5,5)-(95,95) and (95,5)-(5,95).
                val sixthWidth = canvas.dpToPx(2f)
                // offsets are packed as two floats: x in the high 32 bits, y in the low 32 bits
                val sixthSize = (sixthWidth.toRawBits().toLong() shl 32) or (sixthWidth.toRawBits().toLong() and 4294967295L)
                val trimmedWidth = (Float.fromBits((canvas.size() shr 32).toInt()) - sixthWidth)
                val trimmedHeight = (Float.fromBits((canvas.size() and 4294967295L).toInt()) - sixthWidth)
                val trimmedSize = (trimmedWidth.toRawBits().toLong() shl 32) or (trimmedHeight.toRawBits().toLong() and 4294967295L)
                val lineThk = canvas.dpToPx(1.6f)
                canvas.drawLine(id, sixthSize, trimmedSize, lineThk)
                val flippedW = ((Float.fromBits((canvas.size() shr 32).toInt()) - sixthWidth).toRawBits().toLong() shl 32) or (sixthWidth.toRawBits().toLong() and 4294967295L)
                val flippedH = (Float.fromBits((canvas.size() and 4294967295L).toInt()) - sixthWidth).toRawBits()
                val flippedSize = (sixthWidth.toRawBits().toLong() shl 32) or (flippedH.toLong() and 4294967295L)
                val lineThk2 = canvas.dpToPx(1.6f)
                canvas.drawLine(id, flippedW, flippedSize, lineThk2)

            }

            9 -> {
                val theme = params as OptionalValue
                theme.set(TimestampFormatter.key, id)
                return null
            }

            10 -> {
                val barView: ProgressBar = params as LoadingProgressView
                barView.setIndeterminateTintList(ColorStateList.valueOf(ViewBounds.toArgb(id)))

            }

            12 -> {
                val bus = params as ActionDispatcher
                val origin = ActionChannel.key
                val anchor = SelectionAnchor.Cursor
                val plug = PositionAnchor.Middle
                bus.set(origin, ActionEvent(anchor, id, plug, true))

            }

            13 -> {
                val hRect = params as LayoutRect
                return AppUtils.translateRect(hRect, id)
            }

            else -> {}
        }
        return Unit
    }
}
