/*
 * Recycler adapter for coupon entries that creates a CouponViewHolder per row and attaches a fresh
 * click listener to the row's view on every bind.
 */
package app.store

import android.view.ViewGroup
import ui.base.BaseRecyclerAdapter
import com.stripe.android.stripe3ds2.views.a_2

class PurchaseAdapter : BaseRecyclerAdapter<CouponEntry, CouponViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder {
        return CouponViewHolder(parent)
    }

    override fun bindViewHolder(holder: CouponViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        // Each bind replaces any earlier listener, so a recycled view never keeps a listener from
        // its previous position.
        holder.itemView.setOnClickListener(a_2(7, holder, this))
    }

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        holder.itemView.setOnClickListener(a_2(7, holder, this))
    }
}
