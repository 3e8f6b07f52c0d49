package com.pelnetec.talnenia.ui.reader.readium

import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import app.tts4.BaseActivity
import app.alipay.ItemSource
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

class ReadiumTextSource(
    private val activity: BaseActivity,
    private val kind: Int,
) : ItemSource {
    /**
     * kind picks the cast: 0 the reader, 1 book detail, 3 the order confirm screen, any other value
     * the product activity.
     * Passing a different activity throws ClassCastException.
     */
    override fun getItems(): Collection<String> {
        return when (kind) {
            // An empty selection gives an empty list, never a list holding an empty string.
            0 -> (activity as ReadiumReaderActivity).selectedText
                .takeIf { it.isNotEmpty() }
                ?.let { listOf(it) }
                .orEmpty()

            1 -> (activity as BookDetailActivity)
                .let { detail ->
                    // The entity is only there once the detail page has loaded
                    try {
                        detail.detailEntity
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                }
                ?.productId?.takeIf { it > 0L }?.toString()
                ?.takeIf { it.isNotEmpty() }
                ?.let { listOf(it) }
                .orEmpty()

            3 -> (activity as OrderConfirmActivity)
                .let { confirm ->
                    // The amount is only there once the launch extra or the quote has set it
                    try {
                        confirm.getPaymentAmountEntity()
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                }
                ?.getProductIdList()
                ?.map { it.toString() }
                .orEmpty()

            else -> (activity as ProductActiveActivity)
                .let { product ->
                    // The adapter is only there once the page has been set up
                    try {
                        product.activityAdapter
                    } catch (e: UninitializedPropertyAccessException) {
                        null
                    }
                }
                ?.items
                ?.map { item -> (item as ProductDetailEntity).productId.toString() }
                ?.filter { selectedText -> selectedText.isNotEmpty() }
                .orEmpty()
        }
    }

    override fun selectItem(position: Int): Unit {
    }
}
