/*
 * Describes a BookAdapter node: create builds a fresh adapter from the eight stored settings, and
 * update pushes them onto an existing adapter. equals and hashCode cover the same eight fields, so
 * two elements built from the same values compare equal. update then tells the adapter, through
 * applyChanges, whether any of state, mode or reversed changed.
 */
package app.config

import kotlin.jvm.functions.Function3

class NodeElement(
    val state: StringKeyRow,
    val mode: Orientation,
    val enabled: Boolean,
    val indication: f0.l?,
    val clipped: Boolean,
    onStart: StartCallback,
    val onEnd: Function3<*, *, *, *>,
    val reversed: Boolean,
) : u2.z0_2<BookAdapter>() {
    val onStart: Function3<*, *, *, *> = onStart

    override fun create(): BookAdapter {
        // The constructor receives enabled, indication and mode, and the remaining fields are
        // assigned afterwards; mode is set in both places.
        var result = BookAdapter(FACTORY, enabled, indication, mode)
        result.state = state
        result.mode = mode
        result.clipped = clipped
        result.onStart = onStart
        result.onEnd = onEnd
        result.reversed = reversed
        return result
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
        val that = other as NodeElement
        if (this.state != that.state) {
            return false
        }
        // mode is compared by reference, as in update, so two distinct but equal Orientation
        // objects make the elements unequal.
        if (this.mode !== that.mode) {
            return false
        }
        if (this.enabled != that.enabled) {
            return false
        }
        if (this.indication != that.indication) {
            return false
        }
        if (this.clipped != that.clipped) {
            return false
        }
        if (this.onStart != that.onStart) {
            return false
        }
        if (this.onEnd != that.onEnd) {
            return false
        }
        return this.reversed == that.reversed
    }

    override fun hashCode(): Int {
        val hash = state.hashCode() * 31
        // Fields are folded in the same order as equals, with 31 as the multiplier; a null
        // indication contributes 0.
        val hash1 = (31 * (mode.hashCode() + hash) + enabled.hashCode()) * 31
        val hash2 = (31 * (hash1 + indication.hashCode()) + clipped.hashCode()) * 31
        val hash3 = 31 * (hash2 + onStart.hashCode())
        val hash4 = 31 * (hash3 + onEnd.hashCode())
        return hash4 + reversed.hashCode()
    }

    override fun update(node: BookAdapter) {
        // Only changes to state, mode or reversed set this flag. onStart, onEnd and clipped are
        // overwritten on every call without setting it.
        var invalidateCache = false
        if (node.state != this.state) {
            node.state = this.state
            invalidateCache = true
        }
        if (node.mode !== this.mode) {
            node.mode = this.mode
            invalidateCache = true
        }
        if (node.reversed != this.reversed) {
            node.reversed = this.reversed
            invalidateCache = true
        }
        node.onStart = this.onStart
        node.onEnd = this.onEnd
        node.clipped = this.clipped
        node.applyChanges(FACTORY, this.enabled, this.indication, this.mode, invalidateCache)
    }

    companion object {
        @JvmField
        val FACTORY = MappingFunction(0)
    }
}
