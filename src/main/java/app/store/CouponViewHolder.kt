/*
 * Shows one coupon's name in a book-detail list row; bind casts the item to CouponEntity, so any
 * other item type throws.
 */
package app.store

import android.view.ViewGroup
import android.widget.TextView
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import ui.base.BaseViewHolder
import com.pelnetec.talnenia.R
import app.e2e.TestIdUtils

class CouponViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_book_detail_coupon_layout) {

    val couponText: TextView = itemView.findViewById(R.id.item_detail_coupon_TextView)

    override fun bind(item: Any?) {
        val coupon = item as CouponEntity
        // Builds a key from the coupon id; the call's return value is not used.
        TestIdUtils.normalizeBusinessKey("coupon_${coupon.couponId}")
        couponText.text = coupon.couponName
    }

}
