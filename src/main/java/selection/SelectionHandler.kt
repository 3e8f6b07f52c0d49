package selection

import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book

/**
 * Told when a product's check box is tapped in a selection list; [kind] says which screen
 * [target] is. Kind 21: the promotion screen (ProductActiveActivity).
 */
class SelectionHandler(@JvmField val kind: Int, @JvmField val target: Any?) {

    /** Toggles [product] in the screen's selection and quotes the new total. */
    fun onSelected(product: Any?) {
        when (kind) {
            21 -> {
                val page = target as ProductActiveActivity
                val selected = page.activityAdapter.selectedItems
                if (!selected.remove(product)) {
                    selected.add(product as Book)
                }
                page.requestQuote {}
            }
            else -> throw IllegalArgumentException("unknown selection kind $kind")
        }
    }
}
