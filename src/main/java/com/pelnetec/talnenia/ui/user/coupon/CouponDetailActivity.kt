/*
 * Displays one coupon and lets the user act on it when its status is the can-use value. onCreate
 * binds the views, decodes the JSON extra into couponEntity, fills in the name, validity range and
 * amount, and then shows either the button or the status image according to the status. A button
 * click goes through onClick to useCouponDetailBt. That method reads the same couponEntity and
 * opens either BookDetailActivity for a single product id or the home screen on the store tab.
 * couponEntity stays uninitialized when the extra is absent, and the click path checks for that.
 */
package com.pelnetec.talnenia.ui.user.coupon

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import app.epub.AppHelper
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import app.compat.AndroidUtils
import com.pelnetec.talnenia.entity.coupon.CouponEntity as Coupon
import app.coupon.CouponState
import json.JsonUtils
import kotlinx.serialization.decodeFromString
import home.HomeTab
import app.util9.FormatUtils

/**
 * Shows one coupon decoded from the "CouponEntity" extra and sets the use button or the status
 * image from its status.
 */
class CouponDetailActivity : BaseActivity(), View.OnClickListener {
    private lateinit var couponAmountTextView: TextView
    private lateinit var titleTextView: TextView
    lateinit var dashView: View
    private lateinit var dateTextView: TextView
    lateinit var useButton: Button
    lateinit var statusImageView: ImageView
    lateinit var couponEntity: Coupon


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When redirectIfRestricted returns true, onCreate stops here, so none of the lateinit
        // views are bound and no listener is attached.
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_coupon_detail_layout)

        couponAmountTextView = findViewById(R.id.item_coupon_money_TextView)
        titleTextView = findViewById(R.id.item_coupon_name_TextView)

        dashView = findViewById(R.id.item_coupon_dash_line_View)
        dateTextView = findViewById(R.id.item_coupon_active_date_TextView)
        useButton = findViewById(R.id.item_coupon_use_coupon_Button)
        statusImageView = findViewById(R.id.item_coupon_status_ImageView)

        // Without this extra, couponEntity is never assigned and every view keeps its layout
        // contents, yet the click listener below is still attached.
        val couponJson = intent.getStringExtra("CouponEntity")
        if (couponJson != null) {
            // decodeFromString throws on malformed JSON, and nothing here catches it, so the
            // exception leaves onCreate.
            couponEntity = JsonUtils.json.decodeFromString<Coupon>(couponJson)

            // The start and end times that follow are read as seconds and multiplied by 1000L into
            // milliseconds before formatting, so 1700000000 becomes 1700000000000. The start is
            // shown as a date only and the end as a date with a time.
            titleTextView.text = couponEntity.couponName

            // 添加有效时间
            dateTextView.text = FormatUtils.formatDate(couponEntity.availableStartTime * 1000L) + " - " + FormatUtils.formatDateTime(couponEntity.availableEndTime * 1000L)

            // 添加金额
            val price = couponEntity.couponAmount
            couponAmountTextView.text = FormatUtils.formatPrice(price, "")

            // The status is compared with each CouponState's status in order, and only the first
            // matching branch runs.
            val usageLimit = couponEntity.status

            // A status matching none of the four CouponState values leaves the button and the
            // image as the layout sets them.
            if (usageLimit == CouponState.NOT_GET.status) {
                // 没有领取
                useButton.visibility = View.VISIBLE
                useButton.text = AndroidUtils.getAppString(R.string.get_coupon)
                statusImageView.visibility = View.GONE
            } else if (usageLimit == CouponState.CAN_USE.status) {
                // 可以使用
                useButton.visibility = View.VISIBLE
                useButton.text = AndroidUtils.getAppString(R.string.use_coupon)
                statusImageView.visibility = View.GONE
            } else if (usageLimit == CouponState.USED.status) {
                // 已使用
                useButton.visibility = View.GONE
                statusImageView.visibility = View.VISIBLE
                statusImageView.setImageResource(R.drawable.ic_coupon_used)
            } else if (usageLimit == CouponState.EXPIRED.status) {
                // 过期
                useButton.visibility = View.GONE
                statusImageView.visibility = View.VISIBLE
                statusImageView.setImageResource(R.drawable.ic_coupon_expired)

            }
        }
        // This listener is set even when no coupon was decoded; in that case useCouponDetailBt
        // does nothing because couponEntity is uninitialized.
        useButton.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view == useButton){
            useCouponDetailBt()
        }
    }

    fun useCouponDetailBt() {
        // Only CAN_USE passes this check. A button labelled for NOT_GET is therefore visible but
        // does nothing on click.
        if (::couponEntity.isInitialized && couponEntity.status == CouponState.CAN_USE.status) {
            // Only a selected value of DEFAULT_INT (0) may open a single book; any other value goes
            // to the store tab.
            if (couponEntity.selected == DEFAULT_INT) {
                var couponEntity2 = couponEntity
                // Exactly one product id opens that book. A null list, an empty list or two or
                // more ids fall through to the store tab.
                if (couponEntity2.productIds != null && couponEntity2.productIds!!.size == 1) {
                    val bookId = couponEntity2.productIds!![0]
                    val intent = Intent(this, BookDetailActivity::class.java)
                    // The single id is passed under ProductId, and the purchase source is set to
                    // product_detail.
                    intent.putExtra("ProductId", bookId)
                    intent.putExtra(
                        "extra_purchase_source",
                        "product_detail"
                    )
                    startActivity(intent)
                } else {
                    AppHelper.openHome(this, HomeTab.STORE)
                }
            } else {
                AppHelper.openHome(this, HomeTab.STORE)
            }
        }
    }

    companion object {
        private const val DEFAULT_INT = 0
    }
}
