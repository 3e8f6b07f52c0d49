/*
 * Fills a mutable analytics event map in place, choosing one body by the selector value fixed at
 * construction. Each instance captures a selector and two values. Invoking it with the event map
 * casts all three to the types that body expects and writes its fields into the map. Bodies 2 and
 * 5 then pass the updated map to a captured block. The secondary constructor binds selector 11 to
 * a supplier that is called at invoke time and a validation stage. Nothing changes between calls
 * except the passed-in map.
 */
package app.analytics

import com.pelnetec.talnenia.ui.reader.readium.ReaderActionCallback
import app.holder.MultiHolder
import app.holder3.ValueHolder
import app.constants.ThemePalette
import app.reader5.ReaderViewMode
import speech.SpeechTtsRouteChange

/** Single-argument block whose [selector] picks which record, draw or dispatch body runs on [first] and [second]. */
class EventRecorder(val selector: Int, val first: Any?, val second: Any?) : (Any?) -> Any? {

    /**
     * Only first and second are captured under selector 11; the holder argument is not stored.
     */
    constructor(holder: MultiHolder, first: () -> Any?, second: ValidationStage) : this(11, first, second)

    /**
     * Each branch casts first, second and input to the types it needs, so a mismatched selector
     * throws ClassCastException. Every branch returns Unit except 25; any other selector throws.
     */
    override fun invoke(input: Any?): Any? {
        when (selector) {
            2 -> {
                val extras = first as LinkedHashMap<String, Any?>
                val block = second as (MutableMap<String, Any?>) -> Any?
                val record = input as MutableMap<String, Any?>
                // Extras are copied in before block runs, so block sees them and can overwrite
                // them; record keys with the same names are replaced by the extras.
                record.putAll(extras)
                block(record)
                return Unit
            }
            5 -> {
                val phase = first as String
                val block = second as (MutableMap<String, Any?>) -> Any?
                val map = input as MutableMap<String, Any?>
                // The phase is written before block runs, so block can read or replace e_phase.
                map.put("e_phase", phase)
                block(map)
                return Unit
            }
            6 -> {
                val sample = first as AnchorSample
                val holder = second as ValueHolder
                val map = input as MutableMap<String, Any?>
                val kind = sample.kind
                val cssBottom = sample.cssBottom
                val cssRight = sample.cssRight
                val cssTop = sample.cssTop
                val density = sample.density
                val originY = sample.originY
                val originX = sample.originX
                val cssLeft = sample.cssLeft
                map.put("e_kind", kind.id)
                holder.javaClass
                // The outcome is rect_missing if any of the four css edges is null, otherwise
                // webview_missing if either origin coordinate is null, otherwise mapped; it
                // matches exactly which n_css_ and n_px_ keys get written below.
                map.put(
                    "e_outcome",
                    if (cssLeft != null && cssTop != null && cssRight != null && cssBottom != null) {
                        if (originX != null && originY != null) "mapped" else "webview_missing"
                    } else {
                        "rect_missing"
                    }
                )
                map.put("n_resource_index", sample.resourceIndex)
                map.put("n_density", density)
                map.put("n_viewport_w", sample.viewportWidth)
                map.put("n_viewport_h", sample.viewportHeight)
                val scrollY = sample.webViewScrollY
                // The scroll offset is stored through toInt and left out entirely when null.
                if (scrollY != null) {
                    map.put("n_wv_scroll_y", scrollY.toInt())
                }
                if (originX != null) {
                    map.put("n_origin_x", originX.toFloat())
                }
                if (originY != null) {
                    map.put("n_origin_y", originY.toFloat())
                }
                val result: Unit
                if (cssLeft != null && cssTop != null && cssRight != null && cssBottom != null) {
                    map.put("n_css_left", cssLeft)
                    map.put("n_css_top", cssTop)
                    map.put("n_css_right", cssRight)
                    map.put("n_css_bottom", cssBottom)
                    if (originX != null && originY != null) {
                        // Each pixel edge is the origin plus the css edge times the density; for
                        // example, cssLeft 10, density 2.5 and originX 100 give n_px_left 125.
                        val leftOffset = cssLeft * density
                        map.put("n_px_left", originX + leftOffset)
                        val topOffset = cssTop * density
                        map.put("n_px_top", originY + topOffset)
                        val rightOffset = cssRight * density
                        map.put("n_px_right", originX + rightOffset)
                        val bottomOffset = cssBottom * density
                        map.put("n_px_bottom", originY + bottomOffset)
                        result = Unit
                    } else {
                        result = Unit
                    }
                } else {
                    result = Unit
                }
                return result
            }
            7 -> {
                val gesture = first as GestureType
                val policy = second as SelectionPolicy?
                val map = input as MutableMap<String, Any?>
                map.put("e_gesture", gesture.id)
                // e_action is written only when a policy is given, so a null policy leaves any
                // e_action already in the map untouched.
                if (policy != null) {
                    map.put("e_action", policy.id)
                }
                return Unit
            }
            8 -> {
                val layout = first as ReaderViewMode
                val theme = second as ThemePalette
                val map = input as MutableMap<String, Any?>
                map.put("e_layout", layout.serializedValue)
                map.put("e_theme", theme.storageValue)
                map.put("b_dark", theme.isDark)
                return Unit
            }
            11 -> {
                val block = first as () -> Any?
                val stage = second as ValidationStage
                val map = input as MutableMap<String, Any?>
                // The supplier runs on every invoke, so the order info reflects the moment of
                // recording; a result that is not CheckoutInfo throws ClassCastException.
                MultiHolder.putOrderInfo(map, block() as CheckoutInfo)
                map.put("e_trigger", stage.id)
                return Unit
            }
            12 -> {
                val outcome = first as PaymentOutcome
                val action = second as PromptAction
                val map = input as MutableMap<String, Any?>
                map.put("e_outcome", outcome.id)
                map.put("e_action", action.id)
                return Unit
            }
            13 -> {
                val holder = first as MultiHolder
                val callback = second as ReaderActionCallback
                val map = input as MutableMap<String, Any?>
                // The callback is invoked and its result is cast to CheckoutInfo before anything
                // is written, so a cast failure leaves the map unchanged.
                val info = callback.invoke() as CheckoutInfo
                holder.javaClass
                MultiHolder.putOrderInfo(map, info)
                return Unit
            }
            15 -> {
                val change = first as SpeechTtsRouteChange
                val foreground = second as () -> Any?
                val map = input as MutableMap<String, Any?>
                map.put("e_action", change.action)
                val reason = change.reason
                // e_reason is added only for a non-null reason; otherwise any existing value
                // stays.
                if (reason != null) {
                    map.put("e_reason", reason)
                }
                map.put("e_from", change.from)
                map.put("e_to", change.to)
                // b_announce is always false here, while b_foreground takes whatever the
                // foreground lambda returns at invoke time.
                map.put("b_announce", false)
                map.put("b_foreground", foreground())
                return Unit
            }
            else -> throw IllegalArgumentException("EventRecorder selector $selector")
        }
    }
}
