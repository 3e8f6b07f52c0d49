/*
 * Holds the two text views of a catalog row; bind fills them from a BibleIndexBean's title and
 * subTitle, while BibleCatalogAdapter.bindViewHolder writes these views itself.
 */
package com.pelnetec.talnenia.ui.read

import android.widget.TextView
import android.view.ViewGroup
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class BibleCatalogHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_bible_catalog_layout) {

    val abbrNameText: TextView = itemView.findViewById(R.id.item_bible_abbr_name_TextView)
    val fullNameText: TextView = itemView.findViewById(R.id.item_bible_full_name_TextView)

    override fun bind(element: Any?) {
        val item = element as BibleIndexBean
        abbrNameText.setText(item.title)
        fullNameText.setText(item.subTitle)
    }
}
