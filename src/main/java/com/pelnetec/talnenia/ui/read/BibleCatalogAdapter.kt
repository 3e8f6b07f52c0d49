/*
 * List adapter whose rows show each item's string form beside the fixed label and highlight the
 * row at selectedIndex. Each row gets a mode-0 AdapterClickListener that moves the selection and
 * tells itemListener.
 */
package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import ui.base.BaseListAdapter
import ui.base.BaseViewHolder

class BibleCatalogAdapter(val label: String) : BaseListAdapter() {

    var selectedIndex = 0
    var itemListener: BibleCatalogFragment? = null

    override fun createViewHolder(parent: ViewGroup): BibleCatalogHolder = BibleCatalogHolder(parent)

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        val typedHolder = holder as BibleCatalogHolder
        val fullName = typedHolder.fullNameText
        val abbrName = typedHolder.abbrNameText

        val title = items?.get(position)?.toString()

        abbrName.text = title
        fullName.text = label

        // Only one position matches selectedIndex, so the redraw after a click moves the highlight
        // to the tapped row.
        val highlight = position == selectedIndex
        abbrName.isSelected = highlight
        fullName.isSelected = highlight

        typedHolder.itemView.setOnClickListener(AdapterClickListener(this, position, 0))
    }
}
