/*
 * Describes a tri-state checkbox modifier for Compose. create builds a TriStateCheckboxNode from
 * the element's values, and update pushes a newer element's values into the node already in place.
 * Compose compares elements with equals to decide whether update runs. onClick is compared by
 * identity, so a freshly created lambda counts as a change.
 */
package app.ui.nodes

import androidx.compose.material.c_2
import interaction.InteractionSource
import modifier.ModifierNode
import node.ComposeNodeLookup
import androidx.compose.ui.node.ModifierNodeElement
import semantics.Role
import state.ToggleState
import style.ColorProvider

internal class StateNodeElement(
    val state: ToggleState,
    val interactionSource: InteractionSource?,
    colors: c_2?,
    val enabled: Boolean,
    val indication: Role,
    val onClick: () -> Unit,
) : ModifierNodeElement() {
    /**
     * The constructor parameter has type c_2? but is stored as ColorProvider?, so c_2 must be
     * assignable to ColorProvider.
     */
    val colors: ColorProvider? = colors

    override fun create(): ModifierNode {
        val onClick = onClick
        val interactionSource = interactionSource
        val colors = colors
        val enabled = enabled
        val indication = indication
        val node = TriStateCheckboxNode(interactionSource, colors, false, enabled, null, indication, onClick)
        // state is assigned after construction because the constructor takes no state argument.
        node.state = state
        return node
    }

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (interactionSource?.hashCode() ?: 0)
        result = 31 * result + (colors?.hashCode() ?: 0)
        // The fixed false passed to the node adds the same amount for every instance, so hashCode
        // stays consistent with equals, which skips it.
        result = 31 * result + false.hashCode()
        result = 31 * result + enabled.hashCode()
        result = (indication.value + 31 * result)
        result = (onClick.hashCode() + 31 * result)
        return result
    }

    override fun update(modifierNode: ModifierNode) {
        val node = modifierNode as TriStateCheckboxNode
        // Only a changed state invalidates the node. All the other values are passed to updateNode
        // on every update.
        if (node.state != state) {
            node.state = state
            ComposeNodeLookup.invalidate(node)
        }
        node.updateNode(
            interactionSource,
            colors,
            false,
            enabled,
            null,
            indication,
            onClick
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StateNodeElement) return false

        return state == other.state &&
            interactionSource == other.interactionSource &&
            colors == other.colors &&
            enabled == other.enabled &&
            indication == other.indication &&
            onClick === other.onClick
    }
}
