/*
 * Binds one node of the catalog tree to a row, setting its indentation by level and a triangle
 * that toggles the node's expanded flag. The row also shows the page where the chapter starts, a
 * lock for chapters beyond a trial, and a title color for the current chapter. Reader state comes
 * from the hosting activity, which is used only when it is a ReaderHost and is then treated as a
 * ReadiumReaderActivity. Toggling rebuilds the fragment's flat list from catalogItems, so every
 * row is rebound from the tree's flags.
 */
package com.pelnetec.talnenia.ui.read

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.entity.BookCatalogEntity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.util9.BookPaths.Companion.rotateView
import ui.base.BaseViewHolder
import app.ui2.isLightStatusBar
import app.util7.ResourceIdUtils.dpToPx as dp2px

class BookCatalogHolder(private val fragment: BookCatalogFragment, parent: ViewGroup, private val recycledViewPool: RecyclerView.RecycledViewPool) : BaseViewHolder(parent, R.layout.holder_item_book_catalog_layout) {

    private val triangleImage: ImageView = itemView.findViewById(R.id.item_catalog_triangle_ImageView)
    private val titleText: TextView = itemView.findViewById(R.id.item_catalog_title_TextView)
    private val descText: TextView = itemView.findViewById(R.id.item_catalog_desc_TextView)
    private val lockImage: ImageView = itemView.findViewById(R.id.item_catalog_lock_ImageView)
    /**
     * Set on each bind. The triangle's click lambda reads it, so the toggle acts on the node bound
     * to this holder most recently.
     */
    lateinit var item: BookCatalogEntity

    companion object {
        /**
         * Removes every descendant of item, at any depth, from target by equality of the entries;
         * an item without children leaves target unchanged.
         */
        fun removeDescendants(item: BookCatalogEntity, target: ArrayList<BookCatalogEntity>) {
            val children = item.children
            if (children.isNullOrEmpty()) return
            target.removeAll(children)
            for (child in children) {
                removeDescendants(child, target)
            }
        }
    }

    /**
     * True when fragment.currentPath equals the path of any descendant at any depth.
     * A null list gives false.
     */
    fun containsCurrentPath(children: ArrayList<BookCatalogEntity>?): Boolean {
        if (children == null) return false
        for (child in children) {
            if (child.path.equals(fragment.currentPath, false) || containsCurrentPath(child.children)) {
                return true
            }
        }
        return false
    }

    override fun bind(element: Any?) {
        fragment.getRecyclerView().setRecycledViewPool(recycledViewPool)
        fragment.getRecyclerView().layoutManager?.setAutoMeasureEnabled(false)

        item = element as BookCatalogEntity

        val children = item.children
        if (children.isNullOrEmpty()) {
            triangleImage.visibility = View.INVISIBLE
        } else {
            triangleImage.visibility = View.VISIBLE
            if (item.expanded) {
                rotateView(triangleImage, -90F, 0F, 0L)
            } else {
                rotateView(triangleImage, 0F, -90F, 0L)
            }
            // Toggle the node and rebuild the visible list from the expanded state of the tree
            triangleImage.setOnClickListener {
                item.expanded = !item.expanded
                val list = ArrayList<BookCatalogEntity>()
                list.addAll(fragment.catalogItems)
                BookCatalogFragment.expandChildren(1, list)
                fragment.getAdapter().setItems(list)
            }
        }

        // Level 1 gets no indent and each deeper level adds 15 dp, so level 3 is indented by twice
        // dp2px(15).
        itemView.setPadding(dp2px(15F) * (item.level - 1), 0, 0, 0)
        titleText.text = item.title

        val ctx = fragment.activity
        val host = ctx as? ReaderHost

        // Page number where the chapter starts, or a placeholder while positions are not known
        var pageInfo: String? = null
        if (host != null) {
            val chapterIndex = item.chapterIndex
            val readerActivity = host as ReadiumReaderActivity
            // This cast throws if the value is not an IntArray.
            val chapterStartPositions = readerActivity.chapterStartPositions.value as IntArray
            val readingOrderSize = readerActivity.publication?.manifest?.readingOrder?.size ?: 0
            // With no start positions known, a book of at most 2000 reading-order items shows
            // "..." and a larger one shows nothing. Otherwise the entry for chapterIndex is shown
            // if it is above zero; an index out of range or a value of 0 gives empty text.
            pageInfo = if (chapterStartPositions.isEmpty()) {
                if (readingOrderSize <= 2000) "..." else ""
            } else {
                chapterStartPositions.getOrNull(chapterIndex)?.takeIf { it > 0 }?.toString() ?: ""
            }
        }
        descText.text = pageInfo ?: ""

        // In a trial, chapters after the last free one are locked
        var isTrialBody = false
        if (host != null) {
            val chapterIndex = item.chapterIndex
            val readerActivity = host as ReadiumReaderActivity
            // A trial whose lastVisibleChapter is -1 locks nothing. Otherwise, for example,
            // lastVisibleChapter 3 locks chapters 4 and up.
            if (readerActivity.trialInfo.isTrial) {
                val trialInfo = readerActivity.trialInfo
                isTrialBody = trialInfo.isTrial &&
                    trialInfo.lastVisibleChapter != -1 &&
                    chapterIndex > trialInfo.lastVisibleChapter
            }
        }
        lockImage.visibility = if (isTrialBody) View.VISIBLE else View.GONE

        titleText.setOnClickListener(LinkClickListener(isTrialBody, host, element, fragment))

        // Locked rows take the disabled theme color. Otherwise the row whose path equals
        // currentPath takes orange, unless one of its descendants also matches. All other rows
        // take a dark or light text color depending on the theme.
        if (isTrialBody) {
            val typedValue = TypedValue()
            itemView.context.theme.resolveAttribute(R.attr.theme_wd_text_disable, typedValue, true)
            titleText.setTextColor(typedValue.data)
        } else if (item.path.equals(fragment.currentPath, false) && !containsCurrentPath(item.children)) {
            val resources = fragment.activity?.resources
            if (resources != null) {
                titleText.setTextColor(resources.getColor(R.color.color_select_orange))
            }
        } else {
            val isLightTheme = itemView.context.isLightStatusBar
            if (isLightTheme) {
                val resources = fragment.activity?.resources
                if (resources != null) {
                    titleText.setTextColor(resources.getColor(R.color.text_color_black_33))
                }
            } else {
                val resources = fragment.activity?.resources
                if (resources != null) {
                    titleText.setTextColor(resources.getColor(R.color.color_dark_F0F0F2))
                }
            }
        }
    }
}
