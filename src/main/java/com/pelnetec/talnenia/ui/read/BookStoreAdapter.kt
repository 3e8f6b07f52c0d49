package com.pelnetec.talnenia.ui.read

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download2.RecommendWidgetViewHolder
import app.image.ImageRequestManager
import app.store.list.StoreViewHolder
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import ui.base.BaseViewHolder

/**
 * The home store's widget list: one row per widget container. The "banner" container is shown by
 * StoreViewHolder's banner form; every other container is a recommend widget, whose product list
 * runs top to bottom for "upDownItems" (cell style 4) and left to right otherwise.
 */
class BookStoreAdapter(private val imageRequests: ImageRequestManager) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: MutableList<WidgetContainerCombineEntity>? = null
        private set

    /** Products already loaded for a recommend widget, by widget key, so a rebind can reuse them. */
    val secondary = HashMap<Long, Any?>()

    fun setItems(items: MutableList<WidgetContainerCombineEntity>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int = when (items!![position].containerKey) {
        "banner" -> 0
        "upDownItems" -> 4
        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            StoreViewHolder(parent, imageRequests)
        } else {
            RecommendWidgetViewHolder(parent, viewType, imageRequests).also {
                it.importantPlacementReaderStore = this
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder).bind(items!![position])
    }
}
