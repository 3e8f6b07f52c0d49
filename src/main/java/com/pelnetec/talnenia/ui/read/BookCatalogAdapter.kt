package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.entity.BookCatalogEntity

/**
 * The chapter list of BookCatalogFragment: one BookCatalogHolder row per visible catalog node
 * (the tree flattened by BookCatalogFragment.expandChildren), all sharing [pool].
 */
class BookCatalogAdapter(
    private val fragment: BookCatalogFragment,
    private val pool: RecyclerView.RecycledViewPool,
) : RecyclerView.Adapter<BookCatalogHolder>() {

    var items: ArrayList<BookCatalogEntity> = ArrayList()
        private set

    fun setItems(items: ArrayList<BookCatalogEntity>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCatalogHolder =
        BookCatalogHolder(fragment, parent, pool)

    override fun onBindViewHolder(holder: BookCatalogHolder, position: Int) {
        holder.bind(items[position])
    }
}
