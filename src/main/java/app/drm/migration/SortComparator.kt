/*
 * Implements many orderings in one Comparator, chosen by an integer kind fixed at construction,
 * with delegate holding whatever that ordering needs. Most kinds first run delegate as a
 * Comparator and, only on a tie, fall back to a field of the concrete element type. The elements
 * passed in must therefore match the cast for that kind, or compare throws ClassCastException.
 * Kinds 3, 5 and 6 use no comparator; they use a page host, a member name for error messages, or a
 * key selector instead. Fallback ties use compareValues, which orders null before any value.
 */
package app.drm.migration

import android.speech.tts.Voice
import app.entity.LoginHistoryEntity
import app.reader5.OrderedEntry
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import items.SortableItem
import kotlin.math.abs
import kotlin.reflect.KClass
import kotlin.reflect.KType
import layout.LayoutElement
import nodes.SortNode
import reading.IndexedItem
import reflection.TypeParameterInfo

/**
 * Comparator whose [kind] selects the ordering; most kinds break ties of [delegate] by a key.
 */
@Suppress("UNCHECKED_CAST")
class SortComparator : Comparator<Any?> {
    /**
     * Chooses the branch in compare. Kinds 0 to 12 have their own orderings, and every other
     * value, negative ones included, falls to the Voice-name ordering.
     */
    val kind: Int
    /**
     * Its type depends on kind: a Comparator for most kinds, a FixedPageHost for 3, a String for 5
     * and a selector function for 6. Nothing checks it until compare runs and casts it.
     */
    val delegate: Any?

    constructor(
        kind: Int,
        delegate: Any?,
    ) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Shortcut for kind 1: the given comparator ranks SortNode values, and LayoutElement.ORDER on
     * their elements breaks ties.
     */
    constructor(
        comparator: Comparator<*>,
    ) {
        kind = 1
        delegate = comparator
    }

    override fun compare(
        a: Any?,
        b: Any?,
    ): Int {
        when (kind) {
            0 -> {
                // The delegate decides first. Books it finds equal are then ordered by fileId.
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    compareValues((a as DrmV1MigrationBook).fileId, (b as DrmV1MigrationBook).fileId)
                } else {
                    compare
                }
            }

            1 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Elements are cast only on a tie, here and in the similar kinds, so a wrong
                    // element type goes unnoticed until two elements compare equal.
                    val first = (a as SortNode).element
                    val second = (b as SortNode).element
                    LayoutElement.ORDER.compare(first, second)
                } else {
                    compare
                }
            }

            2 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Same as kind 1, but the tie-break is the node id rather than its element's
                    // layout order.
                    compareValues((a as SortNode).id, (b as SortNode).id)
                } else {
                    compare
                }
            }

            3 -> {
                // Orders page indices by distance from the host's current page, nearest first.
                // With current page 5, index 3 (distance 2) sorts before 8 (distance 3), while 4
                // and 6 both have distance 1 and compare equal. The current page is read once for
                // each side.
                val intValue = (a as Number).toInt()
                val host = delegate as FixedPageHost
                return compareValues(
                    abs(intValue - host.currentPageIndex()),
                    abs((b as Number).toInt() - host.currentPageIndex()),
                )
            }

            4 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Tie-break on LoginHistoryEntity.sortKey.
                    compareValues((a as LoginHistoryEntity).sortKey, (b as LoginHistoryEntity).sortKey)
                } else {
                    compare
                }
            }

            5 -> {
                // The delegate here is only a member name used in the exception messages.
                val member = delegate as String
                // A type with no classifier throws instead of being compared.
                val firstClassifier = (a as KType).classifier
                    ?: throw IllegalStateException(
                        "Upper bounds are always denotable. Upper bounds appear non-denotable for member: '$member'",
                    )
                // Class classifiers compare by their Java binary name and type parameters by their
                // own name, so both share one string ordering; for example, kotlin.String maps to
                // java.lang.String.
                val name: String =
                    when (firstClassifier) {
                        is KClass<*> -> firstClassifier.java.name
                        is TypeParameterInfo -> firstClassifier.name
                        else -> throw IllegalStateException(
                            "Unknown upper bound classifier: ${firstClassifier::class}",
                        )
                    }

                val secondClassifier = (b as KType).classifier
                    ?: throw IllegalStateException(
                        "Upper bounds are always denotable. Upper bounds appear non-denotable for member: '$member'",
                    )
                val name2: String =
                    when (secondClassifier) {
                        is KClass<*> -> secondClassifier.java.name
                        is TypeParameterInfo -> secondClassifier.name
                        else -> throw IllegalStateException(
                            "Unknown upper bound classifier: ${secondClassifier::class}",
                        )
                    }

                // Plain string order on the two names; any other classifier kind has already
                // thrown above.
                return compareValues(name, name2)
            }

            6 -> {
                val first = a as SortableItem?
                val selector = delegate as (SortableItem) -> Any
                // Both items must be non-null, or !! throws NullPointerException. Keys are
                // compared as strings, so numeric keys sort lexically: 10 gives "10", which sorts
                // before "9".
                val firstKey = selector(first!!).toString()
                val second = b as SortableItem?
                return compareValues(firstKey, selector(second!!).toString())
            }

            7 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Ties are broken by IndexedItem.index; kind 12 does the same.
                    compareValues((a as IndexedItem).index, (b as IndexedItem).index)
                } else {
                    compare
                }
            }

            8 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Tie-break on the Pair's first component cast to Comparable; a first value
                    // that is not Comparable throws ClassCastException.
                    compareValues(
                        (a as Pair<*, *>).first as Comparable<Any>?,
                        (b as Pair<*, *>).first as Comparable<Any>?,
                    )
                } else {
                    compare
                }
            }

            9 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Tie-break on the map entry key; kind 10 repeats this exactly.
                    compareValues(
                        (a as Map.Entry<*, *>).key as Comparable<Any>?,
                        (b as Map.Entry<*, *>).key as Comparable<Any>?,
                    )
                } else {
                    compare
                }
            }

            10 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    compareValues(
                        (a as Map.Entry<*, *>).key as Comparable<Any>?,
                        (b as Map.Entry<*, *>).key as Comparable<Any>?,
                    )
                } else {
                    compare
                }
            }

            11 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Tie-break on OrderedEntry.order.
                    compareValues((a as OrderedEntry).order, (b as OrderedEntry).order)
                } else {
                    compare
                }
            }

            12 -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    compareValues((a as IndexedItem).index, (b as IndexedItem).index)
                } else {
                    compare
                }
            }

            else -> {
                val compare = (delegate as Comparator<Any?>).compare(a, b)
                return if (compare == 0) {
                    // Fallback for every unlisted kind: ties among Voice objects are resolved by
                    // voice name.
                    compareValues((a as Voice).name, (b as Voice).name)
                } else {
                    compare
                }
            }
        }
    }
}
