/*
 * Fills the lazy list scope passed to invoke with one item per entry of contentState.pages. It
 * builds a Snapshot and an IndexedListAccessor over that list, plus a SpinePageContent that
 * carries every constructor value. It wraps the content with a fixed key and hands all of these to
 * n.
 */
package com.pelnetec.talnenia.ui.reader.readium

import com.stripe.android.ui.core.elements.m
import layout.PageListState
import app.reader5.FixedSize

class LazyContentBuilder(
    val contentState: PageListState,
    val listState: h0.s,
    val palette: FixedPageHost,
    val scale: Double,
    val sizeKey: Long,
    val textStyle: FixedSize,
    val density: s3.c_2,
    val bookInfo: androidx.compose.runtime.MutableState<Any?>,
    val pointer: androidx.compose.runtime.MutableState<Any?>,
    val navigator: l0.x_2,
    val entries: List<*>,
    val headerVisible: androidx.compose.runtime.MutableState<Any?>,
    val footerVisible: androidx.compose.runtime.MutableState<Any?>,
    val padding: Long,
    val overlayState: androidx.compose.runtime.MutableState<Any?>,
) : (Any?) -> Unit {

    override fun invoke(p0: Any?) {
        val listScope = p0 as j0.n_2
        // pages is read once, so the item count and both lookups built below see the same list
        // even if contentState changes later.
        val book = contentState.pages
        val n1 = m(20, 0.toByte())
        val size = book.size
        val n = Snapshot(1, n1, book)
        val v = IndexedListAccessor(0, book)
        val content = SpinePageContent(book, listState, palette, scale, sizeKey, textStyle, density, bookInfo, pointer, navigator, entries, headerVisible, footerVisible, padding, overlayState)
        val content2 = o1.j_2(content, 2039820996, true)
        (listScope as j0.h_2).n(size, n, v, content2)
    }
}
