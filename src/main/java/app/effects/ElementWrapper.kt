/*
 * Modifier element that creates EffectNodes pointing at one Stage; on update it moves the node out
 * of its old ActionQueue's list and into the new stage's list before repointing it.
 */
package app.effects

import androidx.compose.ui.node.ModifierNodeElement

internal class ElementWrapper(val element: Stage) : ModifierNodeElement<EffectNode>() {

        override fun create() = EffectNode().apply { effect = element }

        override fun update(node: EffectNode) {
            (node.effect as? ActionQueue)?.actions?.remove(node)
            (element as? ActionQueue)?.actions?.add(node)
            node.effect = element
        }

        /**
         * Hash and equality use only the wrapped stage, so two wrappers around equal stages count
         * as the same element.
         */
        override fun hashCode() = element.hashCode()

        override fun equals(other: Any?) = (other as? ElementWrapper)?.element == element
    }
