package app.analytics

import android.content.res.ColorStateList
import android.widget.ProgressBar
import app.api.ApiHolder
import app.callbacks.ActionChannel
import app.callbacks.ActionEvent
import app.callbacks.PositionAnchor
import app.common.AppUtils
import app.compose.SelectionAnchor
import app.contact.LoginInfo
import db.SqlStatement
import app.draw.DrawCacheScope
import app.graphics.CanvasScope
import app.layout.LayoutRect
import app.render.BrushSpec
import app.render.ViewBounds
import app.runtime.FrameCallbackHolder
import app.semantics.ActionDispatcher
import app.shelf.entity.HomeShelfItemWithCategoriesEntity
import app.store.OptionalValue
import app.support.TimestampFormatter
import app.ui.SheetStateLambda
import app.util2.ComposeUtils
import app.web.ContentWebView
import com.pelnetec.talnenia.ui.widgets.LoadingProgressView
import entity.store.serializers.Publisher
import kotlinx.serialization.decodeFromString

/**
 * Applies one Long to its argument. The kind value selects an analytics field, a view setting, a
 * predicate, a draw call or an SQL binding.
 */
private class ReaderActionLambda(val value: Long,val kind: Int): (Any?) -> Any? {
    override fun invoke(params: Any?): Any?{
        val id = this.value
        when (this.kind) {
            0 -> {
                val bundle = params as MutableMap<String, Any>
                bundle["n_bytes"] = id

            }

            1 -> {
                val bundle = params as MutableMap<String, Any>
                // A total of zero or less counts as unknown and is not recorded. b_retry is always
                // written as false.
                if (id > 0) {
                    bundle["n_bytes_total"] = id
                }
                bundle["b_retry"] = false

            }

            2 -> {
                val bundle = params as MutableMap<String, Any>
                // The id is stored as a string, not a number.
                bundle["activity_id"] = id.toString()

            }

            3 -> {
                val bundle = params as MutableMap<String, Any>
                bundle["product_id"] = id.toString()

            }

            4 -> {
                val entity = params as HomeShelfItemWithCategoriesEntity
                val rawJson = entity.categoriesJson

                // Malformed JSON counts as no categories, so the predicate returns false instead
                // of throwing.
                val decoded: List<Publisher> = try {
                    ApiHolder.json.decodeFromString<List<Publisher>>(rawJson)
                } catch (ignored: Throwable) {
                    emptyList()
                }
                return decoded.any { it.id == id }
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

            7 -> {
                val entry = params as Map.Entry<*, *>
                val record = entry.value as LoginInfo
                // True when the login time is at or before the given value, including equality.
                return record.loginTime <= id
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

            11 -> {
                val drawScope = params as DrawCacheScope
                // The radius is half the target's width.
                val radius = Float.fromBits((drawScope.drawTarget.size() shr 32).toInt()) / 2f
                val mask = ComposeUtils.createCirclePainter(drawScope, radius)
                val cutter = BrushSpec(id, 5)
                return drawScope.onDraw(SheetStateLambda(radius, mask, cutter, 3))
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

            14 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, id)

            }

            // Returns the value unchanged.
            15 -> return id
            16 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, id)

            }

            17 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, id)

            }

            18 -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, id)

            }

            19 -> {
                val stmt = params as SqlStatement
                // Parameter 1 is fixed at 1, and the value goes to parameter 2.
                stmt.bindLong(1, 1L)
                stmt.bindLong(2, id)

            }

            else -> {
                val stmt = params as SqlStatement
                stmt.bindLong(1, id)

            }
        }
        return Unit
    }

}
