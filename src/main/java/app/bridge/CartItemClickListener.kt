package app.bridge

import android.view.View
import app.dialog.DialogConstants
import app.holder.DispatchHolder
import app.holder.ReaderSupport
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
            val selectedItems = checkedItems as ArrayList<CartProductEntity>
            when (view) {
                holder.contentContainer -> {
                    Logger.log("")
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item)

                        CartBookAdapter.selectedItems.remove(item)
                    } else {
                        selectedItems.add(item)

                        CartBookAdapter.selectedItems.add(item)
                    }

                    val total = totalCount
                    val isAllCheckedFlag =
                        selectedItems.size == total && total > 0

                    (host as DispatchHolder).updateCartSelection(isAllCheckedFlag)

                    notifyDataSetChanged()
                }

                holder.deleteButton -> {
                    val context = view.context
                    DialogConstants.defaultMode
                    d_2.createDefaultOptions(context).apply {
                        content = ""
                        setNegativeText(R.string.label_cancel)
                        setPositiveText(R.string.label_OK)
                        onPositiveClick =
                            ReaderSupport(14, adapter, item)
                    }.show()
                }

                holder.moveFavoriteButton -> {
                }
            }
        }
    }
}
