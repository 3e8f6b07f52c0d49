/*
 * Describes a two-state toggle modifier. create builds a SimpleToggleNode and then sets checked on
 * it, and update copies a newer element's values onto the node Compose keeps. equals compares
 * onClick by identity, so a recreated lambda makes two elements unequal and triggers update even
 * when every other value matches.
 */
package app.ui.nodes

import androidx.compose.material.c_2
import interaction.InteractionSource
import modifier.ModifierNode
import node.ComposeNodeLookup
import androidx.compose.ui.node.ModifierNodeElement
import semantics.Role
import style.ColorProvider

internal class ToggleableNodeElement(
    val checked: Boolean,
    val interactionSource: InteractionSource?,
    colors: c_2?,
    val enabled: Boolean,
    val selected: Boolean,
    val indication: Role?,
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
        val selected = selected
        val indication = indication
        val node = SimpleToggleNode(interactionSource, colors, enabled,  selected, null, indication, onClick)
        // checked is assigned after construction because the constructor call does not take it.
        node.checked = checked
        return node
    }

    override fun hashCode(): Int {
        var result = checked.hashCode()
        result = 31 * result + (interactionSource?.hashCode() ?: 0)
        result = 31 * result + (colors?.hashCode() ?: 0)
        result = 31 * result + enabled.hashCode()
        result = 31 * result + selected.hashCode()
        // A null indication adds 0 to the hash. It therefore hashes like a Role whose value is 0,
        // while equals still tells the two apart.
        result = ((indication?.value ?: 0) + 31 * result)
        result = (onClick.hashCode() + 31 * result)
        return result
    }

    override fun update(modifierNode: ModifierNode) {
        val node = modifierNode as SimpleToggleNode
        // Invalidation happens only when checked actually changes. The remaining values are always
        // forwarded through updateNode.
        if (node.checked != checked) {
            node.checked = checked
            ComposeNodeLookup.invalidate(node)
        }

        node.updateNode(
            interactionSource,
            colors,
            enabled,
            selected,
           null,
            indication,
            onClick
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ToggleableNodeElement) return false

        return checked == other.checked &&
            interactionSource == other.interactionSource &&
            colors == other.colors &&
            enabled == other.enabled &&
            selected == other.selected &&
            indication == other.indication &&
            onClick === other.onClick
    }
}
