package listeners

import android.view.View
import com.pelnetec.talnenia.entity.coupon.CouponEntity

/** Gets the coupon picked in the order screen's coupon dialog (null when none is selected). */
fun interface CouponPickListener {
    fun onViewEvent(view: View, tag: String, coupon: CouponEntity?)
}
