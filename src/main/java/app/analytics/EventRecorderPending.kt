/**
 * Selectors 17 to 23, 28 and the fallback of app.analytics.EventRecorder, which nothing in the app builds (no
 * EventRecorder(selector, ...) call with these selectors), moved out unchanged so the rest of the class compiles:
 * they copy Compose drawing, semantics and bottom-sheet internals and Stripe checkout internals, and need classes
 * that exist nowhere (RenderScope, PathBuilder, ProgressHandle, Actions, Slot, DrawScope, SheetValue2 ...).
 */
package app.analytics

import android.view.View
import com.stripe.android.checkout.Address
import com.stripe.android.checkout.Checkout
import com.stripe.android.checkout.InternalState
import com.stripe.android.common.taptoadd.TapToAddActivity
import app.ui.ClickAction
import app.ui.Dimens
import app.ui.SheetAction
import app.ui.SheetController
import app.ui.SheetValue2
import app.render.PackedOffset
import app.render.PathBuilder
import app.render.PathData
import app.render.PathHolder
import rendering.RenderScope
import drawing.DrawScope
import drawing.FillStyle
import drawing.StrokeStyle
import actions.ActionDispatcher
import actions.Actions
import actions.Dispatch
import actions.Slot
import progress.CancelEvent
import progress.ProgressCallback
import progress.ProgressEvent
import progress.ProgressHandle
import layout.LayoutScope
import layout.ResultCallback
import geometry.Size
import concurrency.CoroutineScope

// was: class EventRecorder(val selector: Int, val first: Any?, val second: Any?) : (Any?) -> Any?
private class EventRecorderPending(val selector: Int, val first: Any?, val second: Any?) {
    fun invoke(input: Any?): Any? {
        when (selector) {
            17 -> {
                val handle = first as ProgressHandle
                val event = second as ProgressEvent
                val error = input as Throwable
                (handle as ProgressCallback).onEvent(event)
                return Unit
            }
            18 -> {
                val path = first as PathBuilder
                val style = second as PathData
                val scope = input as RenderScope
                // The frame is begun before drawing, on every invocation.
                scope.beginFrame()
                scope.drawPath(path, style)
                return Unit
            }
            19 -> {
                val holder = first as PathHolder
                val style = second as PathData
                val scope = input as RenderScope
                scope.beginFrame()
                scope.drawPath(holder.path, style)
                return Unit
            }
            20 -> {
                val handle = first as ProgressHandle
                val event = second as CancelEvent
                val error = input as Throwable
                (handle as ProgressCallback).onEvent(event)
                return Unit
            }
            21 -> {
                val sheet = first as SheetController
                val sheetState = sheet.state
                val scope = second as CoroutineScope
                val dispatcher = input as ActionDispatcher
                // When the sheet is closed, nothing is dispatched.
                if (sheet.isOpen()) {
                    val sheetAction = SheetAction(sheet, scope, 0)
                    val slots = Actions.slots
                    // The default action is always offered when open. The third SheetAction
                    // argument selects which action it performs.
                    dispatcher.dispatch(Slot.DEFAULT, Dispatch(null, sheetAction))
                    val value = sheetState.currentState.value
                    val halfExpanded = SheetValue2.HalfExpanded
                    // A half-expanded sheet offers the half action. Otherwise the full action is
                    // offered only if a HalfExpanded anchor exists.
                    if (value == halfExpanded) {
                        val halfSheetAction = SheetAction(sheet, scope, 1)
                        dispatcher.dispatch(Slot.HALF, Dispatch(null, halfSheetAction))
                    } else if (sheetState.anchors().positions.containsKey(halfExpanded)) {
                        val fullSheetAction = SheetAction(sheet, scope, 2)
                        dispatcher.dispatch(Slot.FULL, Dispatch(null, fullSheetAction))
                    }
                }
                return Unit
            }
            22 -> {
                val key = first as String
                val block = second as () -> Any?
                val dispatcher = input as ActionDispatcher
                // The key is bound before the click action is dispatched.
                Actions.bindKey(dispatcher, key)
                Actions.dispatchAction(ClickAction(0, block), dispatcher)
                return Unit
            }
            23 -> {
                val offsetState = first as ResultCallback
                val sizeState = second as ResultCallback
                val scope = input as DrawScope
                val dotSizePx = scope.toPx(Dimens.dotSize)
                val packed = (offsetState.value as PackedOffset).packed
                val gapPx = scope.toPx(Dimens.gap)
                val halfDot = dotSizePx / 2
                // The ring radius is gap minus half the dot size, so with a dot of 4px and a gap
                // of 10px the radius is 8.
                scope.drawCircle(packed, gapPx - halfDot, style = StrokeStyle(dotSizePx))
                // The filled dot is drawn only for a positive size. Offset and size are re-read
                // from state here.
                if (Size.compare((sizeState.value as Size).value, 0) > 0) {
                    scope.drawCircle(
                        (offsetState.value as PackedOffset).packed,
                        scope.toPx((sizeState.value as Size).value) - halfDot,
                        style = FillStyle.Fill
                    )
                }
                return Unit
            }
            // The result of Checkout.e is returned unchanged.
            28 -> return Checkout.e(first as (Any?, Any?) -> Any?, second as Address.State, input as InternalState)
            else -> return TapToAddActivity.o(first as TapToAddActivity, second as View, input as LayoutScope)
        }
        return null
    }
}
