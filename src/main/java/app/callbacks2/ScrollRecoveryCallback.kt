package app.callbacks2

import kotlin.jvm.internal.Ref

public final class ScrollRecoveryCallback(
    val flagHolder: Ref.BooleanRef,
    val caseIndex: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        return when (this.caseIndex) {
            0 -> {
                // 遍历节点时记录是否已遇到可滚动的容器，遇到后停止遍历
                val scrollableNode = p1 as androidx.compose.ui.node.TraversableNode?

                if (this.flagHolder.element) {
                    true
                } else if (!(scrollableNode as androidx.compose.foundation.gestures.ScrollableContainerNode).enabled) {
                    false
                } else {
                    true
                }.let { isAppropriate ->
                    this.flagHolder.element = isAppropriate
                    // Once the flag is true it stays true, and returning its negation tells the
                    // traversal to stop at the first node that is enabled.
                    return isAppropriate.not()
                }
            }
            else -> {
                val event = p1 as MutableMap<Any?, Any?>
                event["e_event"] = "record_recovery"
                event["b_recovered"] = this.flagHolder.element
                return Unit
            }
        }
    }
}
