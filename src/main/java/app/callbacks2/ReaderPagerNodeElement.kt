/*
 * Carries the pager's scroll settings into a RenderNode: create sets each field on a new node, and
 * update pushes the same eight values through applyParams. Equality and hashing decide whether
 * update runs at all, so both must cover every field that affects the node.
 */
package app.callbacks2

import androidx.compose.foundation.gestures.Orientation
import app.config.ReaderFilter
import app.config.ReaderDisplayMode
import app.config.Scrollable
import androidx.compose.ui.node.ModifierNodeElement
import ui.layout.HashUtils
import app.flow.StateCollector

/**
 * The element is rebuilt with new arguments, and it is equal to its predecessor only when all
 * eight fields match.
 */
internal class ReaderPagerNodeElement(
    val callbacks: QueueRecordFactory?,
    val parent: ReaderDisplayMode?,
    val filter: ReaderFilter?,
    val options: Orientation,
    val state: Scrollable,
    val loader: StateCollector?,
    val enabled: Boolean,
    val active: Boolean
) : ModifierNodeElement<RenderNode>() {
    override fun create(): RenderNode {
        return RenderNode().apply {
            scrollable = state
            orientation = options
            isEnabled = enabled
            readerFilter = filter
            stateCollector = loader
            displayMode = parent
            isActive = active
            recordFactory = callbacks
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null) {
            return false
        }
        if (javaClass != other.javaClass) {
            return false
        }
        val g2 = (other as ReaderPagerNodeElement)
        if (!state.equals(g2.state)) {
            return false
        }
        // Reference comparison is enough for Orientation because it is an enum, and each enum
        // constant is a single instance.
        if (options !== g2.options) {
            return false
        }
        if (enabled != g2.enabled) {
            return false
        }
        // The nullable fields use ==, so two nulls count as equal and a null never equals a set
        // value.
        if (filter != g2.filter) {
            return false
        }
        if (loader != g2.loader) {
            return false
        }
        if (parent != g2.parent) {
            return false
        }
        return if (active != g2.active) false else (callbacks == g2.callbacks)
    }

    /**
     * Mixes the same eight fields that equals compares, each step multiplied by 31, with zero
     * standing in for null fields, so elements that are equal always hash equal. The literal false
     * adds a fixed term that does not depend on any field.
     */
    override fun hashCode(): Int {
        val i = (state.hashCode() * 31)
        val e = HashUtils.addBooleanHash(HashUtils.addBooleanHash((i + options.hashCode()) * 31, 31, enabled), 31, false)
        val i2 = (filter?.hashCode() ?: 0)
        val i3 = (((e + i2) * 31) + (loader?.hashCode() ?: 0)) * 31
        val i4 = (parent?.hashCode() ?: 0)
        return HashUtils.addBooleanHash((i3 + i4) * 31, 31, active) + (callbacks?.hashCode() ?: 0)
    }

    override fun update(node: RenderNode) {
        // applyParams takes active before enabled, which is the reverse of the constructor's
        // order, so the argument order here must follow applyParams.
        node.applyParams(callbacks, parent, filter, options, state, loader, active, enabled)
    }
}
