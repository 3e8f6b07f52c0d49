/*
 * Wraps five kinds of source behind one mutable iterator: an array iterator, an element
 * collection's iterator, an entry iterator over an EntrySource, a builder entry iterator over a
 * MapBuilder, or an Enumeration. Each constructor fixes [kind] from 0 to 4 and stores the matching
 * source. hasNext, next and remove then switch on kind and cast source to that type. Only kinds 2
 * and 3 forward removal; the rest throw UnsupportedOperationException.
 */
package app.iterators

import app.drawing.Element2
import app.drawing.ElementCollection
import contract.IteratorSupport
import immutablemap.EntryIterator
import immutablemap.EntryNode
import immutablemap.EntrySource
import immutablemap.ListEntry
import java.util.Enumeration
import persistentmap.BuilderEntryIterator
import persistentmap.BuilderEntryNode
import persistentmap.MapBuilder

/**
 * Iterator over one of several kinds of source; [kind] tells which one [source] holds.
 */
class UnifiedIterator private constructor(val kind: Int, var source: Any?) : MutableIterator<Any?>, IteratorSupport {
    constructor(array: Array<Any?>) :
            this(0, array.iterator())

    constructor(e: EntrySource) :
            this(2, null) {
        // Source starts null here and is set only after eight ListEntry nodes are built, each
        // handed this wrapper, so the EntryIterator receives them prefilled.
        val initialEntries = Array<EntryNode>(8) { ListEntry(this) }
        source = EntryIterator(e, initialEntries)
    }

    constructor(builder: MapBuilder) :
            this(3, null) {
        // Same two-step setup as kind 2, with eight BuilderEntryNode nodes holding this wrapper.
        val entries = Array<EntryNode>(8) { BuilderEntryNode(this) }
        source = BuilderEntryIterator(builder, entries)
    }

    constructor(e0: ElementCollection) :
            this(1, e0.elements.iterator())

    /**
     * The enumeration is stored as it is; every kind other than 0 to 3 falls to the else branches,
     * which read source as an Enumeration.
     */
    constructor(enumeration: Enumeration<*>) :
            this(4, enumeration as Any)

    override fun hasNext(): Boolean = when (kind) {
        0 -> (source as Iterator<*>).hasNext()
        1 -> (source as Iterator<*>).hasNext()
        2 -> (source as EntryIterator).hasMore
        3 -> (source as BuilderEntryIterator).hasMore
        else -> (source as Enumeration<*>).hasMoreElements()
    }

    override fun next(): Any? = when (kind) {
        0 -> (source as Iterator<*>).next()
        1 -> (source as Iterator<Element2>).next()
        2 -> (source as EntryIterator).next()
        3 -> (source as BuilderEntryIterator).next()
        else -> (source as Enumeration<*>).nextElement()
    }

    /**
     * Removal goes through only for the two entry-iterator kinds, which own the mutable map state.
     */
    override fun remove() = when (kind) {
        0 -> throw UnsupportedOperationException()
        1 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        2 -> (source as EntryIterator).remove()
        3 -> (source as BuilderEntryIterator).remove()
        else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
