/*
 * Holds shared placeholder values and two helpers. One runs a scroll mutation and returns the
 * amount its block records; the other attaches a ScrollableElement to a Modifier.
 */
package app.scroll

import kotlin.jvm.internal.Ref.LongRef

val DEFAULT_DISPATCH_PRIORITY_HOLDER = im.t_2(7)
val SCROLL_STATE_PLACEHOLDER = ColorFilterWrapper()

val SCROLL_CONTROLLER_PLACEHOLDER = PendingLinkHolder()

val SCROLL_CALLBACK_PLACEHOLDER = RecordFactoryD()

suspend fun collectScrollOffset(
    controller: ScrollController,
    offset: Long,
): a2.b_2 {
    // The mutation block writes into this holder. If the block never writes, the returned value
    // stays 0.
    val consumed = LongRef().apply { element = 0L }
    controller.mutateScroll(
        priority = androidx.compose.foundation.MutatePriority.Default,
        block = b0.c_2(offset, consumed, controller, null, 4),
    )
    return a2.b_2(consumed.element)
}

fun androidx.compose.ui.Modifier.withScrollState(
    state: ScrollingState,
    reverseDirection: Boolean,
    flingScroll: a8.s?,
): androidx.compose.ui.Modifier = d(ScrollableElement(flingScroll, state, reverseDirection))
