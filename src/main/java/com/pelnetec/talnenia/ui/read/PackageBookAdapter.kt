package com.pelnetec.talnenia.ui.read

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util9.CoverUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

/**
 * The books of a bundle on the book detail screen: cover and title of each; a tap passes the
 * book's product id to [onItemClick].
 */
class PackageBookAdapter(
    private val onItemClick: (Any?) -> Any?,
) : RecyclerView.Adapter<PackageBookAdapter.Holder>() {

    private val books = ArrayList<ProductDetailEntity>()

    fun setDataList(list: List<ProductDetailEntity>) {
        books.clear()
        books.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_holder_single_confirm_product_layout, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = books[position]
        CoverUtils.loadDefaultCover(holder.cover, book.cover)
        holder.name.text = book.title
        holder.price.visibility = View.GONE
        holder.itemView.setOnClickListener { onItemClick(book.productId) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.order_confirm_single_book_cover_ImageView)
        val name: TextView = view.findViewById(R.id.order_confirm_single_book_name_TextView)
        val price: TextView = view.findViewById(R.id.order_confirm_single_book_price_TextView)
    }
}
