package app.store

import android.view.ViewGroup
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

/** The book detail screen's coupon row: one [CouponViewHolder] per CouponEntity. */
class CouponAdapter : BaseRecyclerAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = CouponViewHolder(parent)
}
