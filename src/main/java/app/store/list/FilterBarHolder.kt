package app.store.list

import android.view.LayoutInflater
import android.view.ViewGroup

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.StoreFilterBarView

import app.store.EventSink

import ui.base.BaseViewHolder

/**
 * Filter bar view holder for the store screen
 */
class FilterBarHolder(
    parent: ViewGroup,
    val callback: EventSink?,
) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.view_holder_store_filter_bar,
        parent,
        false
    )
) {
    
    /**
     * The root of view_holder_store_filter_bar must be a StoreFilterBarView, or building the
     * holder throws ClassCastException.
     */
    val filterBar = itemView as StoreFilterBarView
    
    /**
     * With a null callback, filter changes are dropped.
     */
    init {
        // Set up filter change listener
        filterBar.setOnFilterChangedListener(callback)
    }
}
