/*
 * Describes a checkbox modifier whose callback receives the new checked value. create builds a
 * CheckboxNode directly from the four fields. update writes checked and the callback into the
 * existing node and then refreshes its other settings through updateNode.
 */
package app.ui.nodes

import modifier.ModifierNode
import node.ComposeNodeLookup
import androidx.compose.ui.node.ModifierNodeElement
import semantics.Role

internal class ValueChangeNodeElement(
    val checked: Boolean,
    val enabled: Boolean,
    val interactionSource: Role,
    val onValueChange: (Boolean) -> Unit
) : ModifierNodeElement() {
    override fun create(): ModifierNode {
        val interactionSource = interactionSource
        val onValueChange = onValueChange
        val checked = checked
        val enabled = enabled
        return CheckboxNode(checked, enabled, interactionSource, onValueChange)
    }
    override fun update(modifierNode: ModifierNode) {
        val node = modifierNode as CheckboxNode
        if (node.checked != checked) {
            node.checked = checked
            ComposeNodeLookup.invalidate(node)
        }
        // The callback is reassigned on every update, whereas a change in checked is what
        // invalidates the node.
        node.onCheckedChange = onValueChange

        // updateNode receives fixed null, null, true and null arguments, with the Role and the
        // node's own pointerInputNode in the last two slots.
        node.updateNode(
            null,
            null,
            true,
            enabled,
            null,
            interactionSource,
            node.pointerInputNode,
        )
    }

    override fun hashCode(): Int {
        var result = checked.hashCode()
        result = result * 29791 // 29791 == 31 * 31 * 31
        // The constant true contributes the same amount to every hash, so equals can leave it out.
        result = result + true.hashCode()
        result = result * 31 + enabled.hashCode()
        result = result * 31 + interactionSource.value
        result = result * 31 + onValueChange.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueChangeNodeElement) return false
        return checked == other.checked &&
            enabled == other.enabled &&
            interactionSource == other.interactionSource &&
            onValueChange === other.onValueChange
    }
}
