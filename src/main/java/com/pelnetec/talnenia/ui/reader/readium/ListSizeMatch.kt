/*
 * Mode 0 writes the list's size into a mutable map under n_count and returns Unit; any other mode
 * returns whether the argument list has the same number of items.
 */
package com.pelnetec.talnenia.ui.reader.readium

/**
 * mode 0：把列表条数记进参数表的 n_count；其他：比较参数列表与列表条数是否一致。
 */
internal class ListSizeMatch(private val mode: Int, private val pageCounts: List<*>) : Function1<Any?, Any> {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            @Suppress("UNCHECKED_CAST")
            0 -> (p1 as MutableMap<Any?, Any?>)["n_count"] = pageCounts.size
            else -> { val list = p1 as List<*>; return (list.size == pageCounts.size) }
        }
        return Unit
    }
}
