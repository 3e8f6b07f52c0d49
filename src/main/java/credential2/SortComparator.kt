/*
 * Supplies many orderings through one Comparator, where kind selects how both arguments are cast
 * and compared, and an argument of the wrong type throws ClassCastException. Kinds 0, 6, 7 and 12
 * reverse the natural direction by comparing b to a.
 */
package credential2

import app.collation.NaturalOrder
import app.keys.NamedKey
import app.lazylist.Holder
import app.ordering.SortItem
import app.scoring.ScoredItem
import app.sizing.SizedItem
import com.microsoft.clarity.d.a_2
import com.microsoft.clarity.d.c_2
import io.sentry.d1_2
import java.io.File
import java.util.Comparator

class SortComparator(val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        when (kind) {
            0 -> (b as File).name.compareTo((a as File).name)
            1 -> {
                // Only the first prefixLength characters count, and a name shorter than that
                // throws from substring.
                val length = NameLengths.prefixLength
                (a as File).name.substring(0, length).compareTo((b as File).name.substring(0, length))
            }
            2 -> compareValues((a as SortItem).order, (b as SortItem).order)
            // Orders pairs by second minus first. For example, (2, 5) spans 3 and (1, 9) spans 8,
            // so the result is -5 and the first pair sorts earlier.
            3 -> (((a as Pair<*, *>).second as Number).toInt() - (a.first as Number).toInt()) -
                (((b as Pair<*, *>).second as Number).toInt() - (b.first as Number).toInt())
            4 -> {
                val x = a as d1_2
                val y = b as d1_2
                // The same instance is equal without further work. Otherwise the z() results are
                // compared, and ties fall back to the text of v().b.
                if (x === y) {
                    0
                } else {
                    val compare = x.z().a(y.z())
                    if (compare != 0) compare else x.v().b.toString().compareTo(y.v().b.toString())
                }
            }
            5 -> (a as File).lastModified().compareTo((b as File).lastModified())
            6 -> (b as String).length - (a as String).length
            7 -> compareValues((b as SizedItem).size, (a as SizedItem).size)
            8 -> compareValues((a as Holder).position, (b as Holder).position)
            9 -> {
                val x = a as ByteArray
                val y = b as ByteArray
                // Shorter arrays come first. Equal lengths compare the first differing bytes as
                // signed values, so [1, 2] against [1, 5] gives -3, and 0x80 sorts before 0x00.
                if (x.size == y.size) {
                    var result = 0
                    for (i in x.indices) {
                        if (x[i] != y[i]) {
                            result = x[i] - y[i]
                            break
                        }
                    }
                    result
                } else {
                    x.size - y.size
                }
            }
            10 -> {
                // Lower scores come first, and equal scores are ordered by order().
                if ((a as ScoredItem).score() == (b as ScoredItem).score()) {
                    compareValues(a.order(), b.order())
                } else {
                    a.score().compareTo(b.score())
                }
            }
            11 -> NaturalOrder.compare(a as String, b as String)
            12 -> (b as File).lastModified().compareTo((a as File).lastModified())
            13 -> (a as NamedKey).name.compareTo((b as NamedKey).name)
            14 -> c_2.a(a as a_2, b as a_2)
            15 -> c_2.a(a as Long, b as Long)
            else ->
                when {
                    // Nulls sort after every non-null value, and other values use their own
                    // compareTo.
                    a === b -> 0
                    a == null -> 1
                    b == null -> -1
                    else -> (a as Comparable<Any>).compareTo(b)
                }
        }
}
