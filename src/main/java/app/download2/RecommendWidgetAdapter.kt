/*
 * Supplies the cells for a recommendation widget's list: cellStyle 4 creates order item cells, and
 * any other style creates product cells that use cellType.
 */
package app.download2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseRecyclerAdapter
import com.bumptech.glide.RequestManager
import app.login.OrderItemViewHolder

class RecommendWidgetAdapter(
    private val cellStyle: Int,
    private val imageRequests: RequestManager,
) : BaseRecyclerAdapter() {

    // Style handed to product cells; 1 shows author and description instead of prices.
    var cellType: Int = 1

    /**
     * cellType is read only when a holder is created, so changing it affects only holders created
     * afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (cellStyle == 4) {
            return OrderItemViewHolder(parent, imageRequests)
        }
        return RecommendProductViewHolder(parent, this.cellType, imageRequests)
    }
}
