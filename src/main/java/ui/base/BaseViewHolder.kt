/*
 * Common view holder built either from an existing view or by inflating a layout against parent
 * without attaching it. bindWithPosition forwards to bind, and bind does nothing by default.
 * Subclasses override whichever of the two they need.
 */
package ui.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {

    constructor(parent: ViewGroup, layoutId: Int)
        : super(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
    }

    constructor(itemView : View) : super(itemView) {

    }


    open fun bindWithPosition(obj: Any?, position: Int) {
        bind(obj)
    }

    open fun bind(obj: Any?) {

    }

    open fun onSelectionChanged(selected: Boolean) {

    }

}
