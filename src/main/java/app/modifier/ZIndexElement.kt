/*
 * Modifier element whose node gets a z-index of 1f, set both on create and again on update.
 */
package app.modifier

import androidx.compose.ui.node.ModifierNodeElement

/**
 * [ModifierNodeElement] that modifies the z-index on the node using [DelayedTask.zIndex].
 */
internal class ZIndexElement : ModifierNodeElement<DelayedTask>() {
    override fun create(): DelayedTask = DelayedTask().also { it.zIndex = 1f }

    override fun update(node: DelayedTask) {
        node.zIndex = 1f
    }

    override fun equals(other: Any?): Boolean {
        // Every ZIndexElement carries the same fixed z-index, so any two instances compare equal.
        return this === other || (other is ZIndexElement && 1f.compareTo(1f) == 0)
    }

    override fun hashCode(): Int {
        return 1f.hashCode()
    }

    override fun toString(): String {
        return "ZIndexElement(zIndex=1.0)"
    }
}
