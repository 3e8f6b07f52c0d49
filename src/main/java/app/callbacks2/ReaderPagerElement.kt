/*
 * Wraps a node built by the factory for the key inside a ConfirmAction, and swaps in a freshly
 * built node on update.
 */
package app.callbacks2

import app.flow.PageKey
import androidx.compose.ui.node.ModifierNodeElement

internal data class ReaderPagerElement(val key: PageKey, val factory: DrawParams) : ModifierNodeElement<ConfirmAction>() {
    override fun create(): ConfirmAction {
        val j = (factory(key))
        val g = ConfirmAction()
        g.delegateNode = j
        g.attachDelegate(j)
        return g
    }

    override fun update(node: ConfirmAction) {
        val g = node
        val j = (factory(key))
        // The previous delegate is detached before the new one is attached, so the node never
        // holds two delegates.
        g.detachDelegate(g.delegateNode)
        g.delegateNode = j
        g.attachDelegate(j)
    }
}
