package app.callbacks2

import kotlin.jvm.internal.Ref

public final class ScrollRecoveryCallback(
    val flagHolder: Ref.BooleanRef,
    val caseIndex: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        when (this.caseIndex) {
            0 -> {
                // 遍历节点时记录是否已遇到可滚动的容器，遇到后停止遍历
                val scrollableNode = p1 as u2.b2_2?

                if (this.flagHolder.element) {
                    true
                } else if (!(scrollableNode as d0.s1_2).o) {
                    false
                } else {
                    true
                }.let { isAppropriate ->
                    this.flagHolder.element = isAppropriate
                    // Once the flag is true it stays true, and returning its negation tells the
                    // traversal to stop at the first node whose o is set.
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
