package app.bridge

import android.view.ViewGroup
import android.widget.ImageView
import app.e2e.UiConstants
import app.holder.DispatchHolder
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
    var publisher: CartPublisherEntity? = null
    val checkFlagView: ImageView =
        itemView.findViewById(R.id.cart_publisher_check_flag_ImageView)
    val nameLayout: GroupImageTextLayout =
        itemView.findViewById(R.id.cart_publisher_name_Layout)
    val dataRecyclerView: CustomRecyclerView =
        itemView.findViewById(R.id.cart_publisher_data_RecyclerView)
    val adapter: ReadListAdapter

    init {
        val selectionHost = DispatchHolder(
            14,
            this,
            onCartPublisherAllSelectListener,
        )
        adapter =
            ReadListAdapter().apply {
                host = selectionHost
                checkedItems = ArrayList()
            }
        adapter.helper = helper

        checkFlagView.setOnClickListener(com.google.android.material.datepicker.m(25, this))

        dataRecyclerView.adapter = adapter
    }

    override fun bind(data: Any) {
        val publisher =
            data as CartPublisherEntity

        this.publisher = publisher

        UiConstants.normalizeBusinessKey("publisher_" + publisher.publisherId)

        adapter.setItems(publisher.productList)

        nameLayout.setText(publisher.publisherName as CharSequence)
    }
}
