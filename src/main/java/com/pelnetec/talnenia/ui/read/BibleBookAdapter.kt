/*
 * Binds each catalogue book to its grid cell and tracks one selected book. Cells are highlighted
 * by comparing the book with selectedItem. A click stores the book as selectedItem before passing
 * it, with this adapter's label, to the fragment.
 */
package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import ui.base.BaseListAdapter
import ui.base.BaseViewHolder

class BibleBookAdapter : BaseListAdapter() {
    var selectedItem: BibleIndexBean? = null
    var listener: BibleCatalogFragment? = null
    lateinit var label: String

    override fun createViewHolder(parent: ViewGroup): BibleCatalogHolder = BibleCatalogHolder(parent)

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        val holder = holder as BibleCatalogHolder
        val data = items!![position] as BibleIndexBean
        holder.bind(data)
        // BibleIndexBean equality compares id, title and subTitle, so an equal book in a rebuilt
        // list still counts as selected.
        val isSelected = (data == selectedItem)
        holder.abbrNameText.isSelected = isSelected
        holder.fullNameText.isSelected = isSelected
        // The clicked book becomes the selection the fragment reads; the label tells it which level was clicked.
        holder.itemView.setOnClickListener { selectedItem = data; listener?.onViewEvent(it, label, data) }
    }
}
