package com.pelnetec.talnenia.ui.read

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download2.BookItemViewHolder
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

/**
 * The books of a bundle on the book detail screen, each in the store's compact book row
 * ([BookItemViewHolder] type 1). A tap passes the book's product id to [onItemClick] and opens
 * the book's detail page, as the row itself does.
 */
class PackageBookAdapter(
    private val onItemClick: (Any?) -> Any?,
) : BaseRecyclerAdapter() {

    fun setDataList(list: List<ProductDetailEntity>) = setItems(ArrayList<Any?>(list))

    override fun getItemViewType(position: Int): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BookItemViewHolder(parent, 1)

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        val productId = (items!![position] as ProductDetailEntity).productId
        holder.itemView.setOnClickListener { view ->
            onItemClick(productId)
            view.context.startActivity(Intent(view.context, BookDetailActivity::class.java).putExtra("ProductId", productId))
        }
    }
}
