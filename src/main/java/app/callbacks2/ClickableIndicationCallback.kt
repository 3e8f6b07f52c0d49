/*
 * Reacts to a change of the value a clickable node reads through u2.l.h, or, in its other case,
 * runs the node's w_3 callback. Case 0 passes a message to g0.a_2.a when the value is not an h1_2,
 * stores the value in y, and resets the node's A only when a previously stored value is replaced
 * by a different one.
 */
package app.callbacks2

public final class ClickableIndicationCallback(
    val clickableNode: i_2,
    val caseIndex: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (this.caseIndex) {
            0 -> {
                // 读取当前的 LocalIndication，变化时重建指示节点
                val provider = u2.l.h(this.clickableNode, d1_2.a) as b1_2?
                if (provider !is h1_2) {
                    g0.a_2.a(
                        buildString {
                            append("clickable only supports IndicationNodeFactory instances provided to ")
                            append("LocalIndication, but Indication ")
                            append("was provided instead. Either migrate the Indication implementation to ")
                            append("implement IndicationNodeFactory, or use the other clickable overload that ")
                            append("takes an Indication parameter, and explicitly pass LocalIndication.current ")
                            append("there. The Indication instance provided here was: ")
                            append(provider)
                        },
                    )
                }
                val previousIndication = this.clickableNode.y
                val currentIndication = provider as h1_2?
                this.clickableNode.y = currentIndication
                // When nothing was stored before, or the new value equals the old one, A is left
                // untouched.
                if (previousIndication != null && currentIndication != previousIndication) {
                    val previousNode = this.clickableNode.A
                    // With A null and H true, the whole reset is skipped.
                    if (previousNode != null || !this.clickableNode.H) {
                        if (previousNode != null) {
                            this.clickableNode.R0(previousNode)
                        }
                        this.clickableNode.A = null
                        this.clickableNode.a1()
                    }
                }
                return Unit
            }
            else -> {
                this.clickableNode.w_3.invoke()
                // Every caseIndex other than 0 lands here and reports true once w_3 has run.
                return true
            }
        }
    }
}
