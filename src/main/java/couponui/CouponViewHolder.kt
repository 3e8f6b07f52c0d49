package couponui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.constants.Language
import app.coupon.CouponState
import app.util9.AppUtil
import app.util9.FormatUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import ui.base.BaseViewHolder

/**
 * One coupon row. `mode` is the list it sits in: 0 the user's coupon list, 1 the coupons to get,
 * 2 the order screen's picker (rows are selected, not used).
 */
class CouponViewHolder(parent: ViewGroup, val mode: Int) :
    BaseViewHolder(parent, R.layout.item_coupon_layout) {

    val amountTextView: TextView = itemView.findViewById(R.id.item_coupon_money_TextView)
    val nameTextView: TextView = itemView.findViewById(R.id.item_coupon_name_TextView)
    val dateTextView: TextView = itemView.findViewById(R.id.item_coupon_active_date_TextView)
    val statusImageView: ImageView = itemView.findViewById(R.id.item_coupon_status_ImageView)
    val selectView: ImageView = itemView.findViewById(R.id.item_coupon_select_ImageView)
    val useButton: Button = itemView.findViewById(R.id.item_coupon_use_coupon_Button)

    fun bindCoupon(coupon: CouponEntity) {
        nameTextView.text = coupon.couponName
        amountTextView.text = FormatUtils.formatPrice(coupon.couponAmount, null)
        dateTextView.text = FormatUtils.formatDate(coupon.availableStartTime * 1000L) + " - " +
            FormatUtils.formatDateTime(coupon.availableEndTime * 1000L)
        when (mode) {
            0 -> updateStatus(coupon.status)
            // A coupon already got shows the "got" mark instead of the button.
            1 -> {
                val notGot = coupon.status == CouponState.NOT_GET.status
                useButton.visibility = if (notGot) View.VISIBLE else View.GONE
                statusImageView.visibility = if (notGot) View.GONE else View.VISIBLE
            }
        }
    }

    /** The button or status mark of a coupon in [status] (a CouponState status), as on the detail screen. */
    fun updateStatus(status: Int) {
        when (status) {
            CouponState.NOT_GET.status -> {
                useButton.visibility = View.VISIBLE
                useButton.setText(R.string.get_coupon)
                statusImageView.visibility = View.GONE
            }
            CouponState.CAN_USE.status -> {
                useButton.visibility = View.VISIBLE
                useButton.setText(R.string.use_coupon)
                statusImageView.visibility = View.GONE
            }
            CouponState.USED.status -> {
                useButton.visibility = View.GONE
                statusImageView.visibility = View.VISIBLE
                statusImageView.setImageResource(R.drawable.ic_coupon_used)
            }
            CouponState.EXPIRED.status -> {
                useButton.visibility = View.GONE
                statusImageView.visibility = View.VISIBLE
                statusImageView.setImageResource(R.drawable.ic_coupon_expired)
            }
        }
    }

    fun setChecked(checked: Boolean) {
        selectView.isSelected = checked
    }

    companion object {
        /** [traditional] while the app runs in traditional Chinese, else [simplified]. */
        @JvmStatic
        fun pickLocalized(simplified: Int, traditional: Int): Int =
            if (AppUtil.getCurrentLanguage() == Language.SimplifiedChinese) simplified else traditional
    }
}
