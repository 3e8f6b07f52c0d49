/*
 * Handles clicks inside one product row and picks the action by which of the row's views was
 * clicked. Tapping the content toggles the product in two lists: the nested adapter's items2,
 * which acts as the group's selection, and the shared CartBookAdapter.selectedItems. It then tells
 * the host whether the whole group is selected. Delete goes through a confirmation dialog first.
 */
package app.bridge

import android.view.View
import callbacks.CartSelectionHost
import app.log.Logger
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import com.pelnetec.talnenia.entity.store.CartProductEntity

class CartItemClickListener(
    val holder: CartBookViewHolder,
    val adapter: ReadListAdapter,
    val item: CartProductEntity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.apply {
            val selectedItems = items2 as ArrayList<CartProductEntity>
            // A click on a view that matches none of the holder's fields does nothing.
            when (view) {
                holder.contentContainer -> {
                    Logger.log("")
                    // contains and remove use CartProductEntity's equals.
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item)

                        CartBookAdapter.selectedItems.remove(item)
                    } else {
                        selectedItems.add(item)

                        CartBookAdapter.selectedItems.add(item)
                    }

                    val total = itemCount
                    // All-checked needs a non-empty list: 3 of 3 selected gives true, 2 of 3 gives
                    // false, and 0 of 0 gives false.
                    val isAllCheckedFlag =
                        selectedItems.size == total && total > 0

                    (host as CartSelectionHost).updateSelectAllState(isAllCheckedFlag)

                    // Refreshes every row of the nested list after the selection change.
                    notifyDataSetChanged()
                }

                holder.deleteButton -> {
                    val context = view.context
                    d_2.createDefaultOptions(context).apply {
                        message = ""
                        setNegativeText(R.string.label_cancel)
                        setPositiveText(R.string.label_OK)
                        onConfirm = {
                            // Confirmed: the product leaves the cart list and every selection.
                            selectedItems.remove(item)
                            CartBookAdapter.selectedItems.remove(item)
                            removeItem(item)
                            val count = itemCount
                            (host as CartSelectionHost).updateSelectAllState(selectedItems.size == count && count > 0)
                        }
                    }.show()
                }

                holder.moveFavoriteButton -> {
                }
            }
        }
    }
}
