package couponui

import android.content.Intent
import android.view.View
import app.coupon.CouponState
import app.epub.AppHelper
import app.ui.coupon.CouponAction
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import home.HomeTab

/**
 * Clicks on a coupon row of [adapter]. The row click selects the row in the order screen's picker
 * (tapping the selected row again clears it); elsewhere, like the use button, it uses the coupon.
 */
class CouponClickListener(
    private val adapter: NoteListAdapter,
    private val position: Int,
    private val coupon: CouponEntity,
    private val fromButton: Boolean
) : View.OnClickListener {

    /** The use button's listener. */
    constructor(coupon: CouponEntity, adapter: NoteListAdapter, position: Int) : this(adapter, position, coupon, true)

    /** The row's listener. */
    constructor(adapter: NoteListAdapter, position: Int, coupon: CouponEntity) : this(adapter, position, coupon, false)

    override fun onClick(view: View) {
        if (!fromButton && adapter.couponType == CouponAction.USE_COUPON) {
            adapter.selectedPosition = if (adapter.selectedPosition == position) -1 else position
            adapter.notifyDataSetChanged()
            return
        }
        // Only a usable coupon leads anywhere: to its single book when it is limited to one, else
        // to the store, as on the coupon detail screen.
        if (coupon.status != CouponState.CAN_USE.status) {
            return
        }
        val context = view.context
        val productIds = coupon.productIds
        if (coupon.scope == 1 && productIds != null && productIds.size == 1) {
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra("ProductId", productIds[0])
            intent.putExtra("extra_purchase_source", "product_detail")
            context.startActivity(intent)
        } else {
            AppHelper.openHome(context, HomeTab.STORE)
        }
    }
}
