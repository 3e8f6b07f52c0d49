/*
 * Shows one publisher group of the cart: its name, a check flag, and a nested ReadListAdapter that
 * lists its products. The nested adapter's items2 holds the group's selected products. Its host,
 * an object built here, keeps the check flag and the outer adapter's checkedPublishers in step
 * with that selection. Clicking the flag either clears or fills the whole group's selection.
 */
package app.bridge

import android.view.ViewGroup
import android.widget.ImageView
import app.e2e.UiConstants
import callbacks.CartSelectionHost
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import com.pelnetec.talnenia.entity.store.CartPublisherEntity
import ui.base.BaseViewHolder

class CartPublisherViewHolder(
    parent: ViewGroup,
    onCartPublisherAllSelectListener: CallbackAdapter,
    helper: CartBookAdapter,
) : BaseViewHolder(parent, R.layout.holder_cart_book_item_layout) {
    /**
     * Set by bind; while it is null, selection changes still update the flag but leave
     * checkedPublishers alone.
     */
    var publisher: CartPublisherEntity? = null
    val checkFlagView: ImageView =
        itemView.findViewById(R.id.cart_publisher_check_flag_ImageView)
    val nameLayout: GroupImageTextLayout =
        itemView.findViewById(R.id.cart_publisher_name_Layout)
    val dataRecyclerView: CustomRecyclerView =
        itemView.findViewById(R.id.cart_publisher_data_RecyclerView)
    val adapter: ReadListAdapter

    init {
        // The publisher's check follows its products: checked when all of them are selected.
        val selectionHost = object : CartSelectionHost {
            override fun updateSelectAllState(allSelected: Boolean) {
                checkFlagView.isSelected = allSelected
                val checked = helper.checkedPublishers
                val current = publisher
                if (checked != null && current != null) {
                    // Adds without duplicates: true for a publisher already listed adds nothing,
                    // and false removes it.
                    if (!allSelected) checked.remove(current) else if (!checked.contains(current)) checked.add(current)
                }
            }
        }
        adapter =
            ReadListAdapter().apply {
                host = selectionHost
                items2 = ArrayList<Any?>()
            }
        adapter.helper = helper

        checkFlagView.setOnClickListener {
            // Toggles every product of this publisher.
            if (checkFlagView.isSelected) {
                // Removal from the shared list must come before clear, which empties the very list
                // removeAll reads.
                CartBookAdapter.selectedItems.removeAll(adapter.items2 as ArrayList<Any>)
                (adapter.items2 as ArrayList<*>).clear()
                selectionHost.updateSelectAllState(false)
                adapter.notifyDataSetChanged()
            } else {
                adapter.selectAll()
            }
        }

        dataRecyclerView.adapter = adapter
    }

    override fun bind(data: Any?) {
        val publisher =
            data as CartPublisherEntity

        this.publisher = publisher

        UiConstants.normalizeBusinessKey("publisher_" + publisher.publisherId)

        // productList must be non-null; the cast throws on null.
        adapter.setItems(publisher.productList as MutableList<Any?>)

        nameLayout.setText(publisher.publisherName as CharSequence)
    }
}
