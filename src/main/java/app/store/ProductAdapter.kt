package app.store

import android.view.ViewGroup
import com.pelnetec.talnenia.entity.store.AccountedProductsEntity
import ui.base.TypedRecyclerAdapter

/** The order screen's row of book covers, one BookCoverHolder (confirm layout) per quoted product. */
class ProductAdapter : TypedRecyclerAdapter<AccountedProductsEntity, BookCoverHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCoverHolder =
        BookCoverHolder(parent, 0)

    override fun onBindItem(holder: BookCoverHolder, position: Int) {
        holder.bind(dataList!![position])
    }
}
