/*
 * Shows the details of one order passed in as JSON under the intent extra "OrderListItemBean".
 * onCreate decodes it into orderEntity and fills the adapter with either the product list or a
 * single gift-card entry for type 1 orders. It then writes the pay time, order id, pay method,
 * subtotal, four discount rows and total into fixed views, and hides any discount row whose amount
 * is zero. All work happens once in onCreate, which finishes by calling setListener.
 */
package com.pelnetec.talnenia.ui.account

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiHolder
import app.tts4.BaseActivity
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.entity.store.OrderProductEntity
import com.pelnetec.talnenia.entity.user.OrderEntity
import app.store.StoreListAdapter
import app.util9.FormatUtils

class OrderDetailActivity : BaseActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set only from the decoded intent extra; any use before that point would throw an
     * UninitializedPropertyAccessException.
     */
    lateinit var orderEntity: OrderEntity
    lateinit var recycleAdapter: StoreListAdapter
    lateinit var recordTextView: TextView
    lateinit var dataRecyclerView: CustomRecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, onCreate stops before the layout is set, so none of the lateinit
        // fields are assigned.
        if (redirectIfRestricted()) {
            return
        }
        setContentView(R.layout.activity_order_detail_layout)
        val bean: String? = intent.getStringExtra("OrderListItemBean")
        // A missing extra throws at the !!, and malformed JSON makes decodeFromString throw, so a
        // caller must always pass a valid serialized OrderEntity.
        orderEntity = ApiHolder.json.decodeFromString<OrderEntity>(bean!!)
        val titleLayout: CommTopTitleLayout = findViewById(R.id.order_detail_top_TitleLayout)
        recordTextView = findViewById(R.id.order_detail_get_record_TextView)
        dataRecyclerView = findViewById(R.id.order_detail_data_RecyclerView)
        recycleAdapter = StoreListAdapter(4)
        dataRecyclerView.adapter = recycleAdapter
        val order = orderEntity
        val vipDiscount = order.vipDiscount
        val shareDiscount = order.shareDiscount
        val publishDiscount = order.publishDiscount
        val couponDiscount = order.couponAmount
        val method = order.payMethod
        val rechargeEntity = order.giftCardVo
        val currency = order.currency
        val couponLayout: LinearLayout = findViewById(R.id.item_detail_value_five_LinearLayout)
        val publisherLayout: LinearLayout = findViewById(R.id.item_detail_value_six_LinearLayout)
        val shareLayout: LinearLayout = findViewById(R.id.item_detail_value_seven_LinearLayout)
        val vipLayout: LinearLayout = findViewById(R.id.item_detail_value_eight_LinearLayout)

        val orderType = order.type
        // Recharge orders (type 1) have no product list, so a one-item list is built from
        // giftCardVo; it stays empty when giftCardVo is null.
        if (orderType == 1) {
            val rechargeList = mutableListOf<Any?>()
            rechargeEntity?.let {
                it.title = getString(R.string.wd_book_gift_card)
                it.price = it.amount
                it.currency = it.currency
                it.type = orderType
                rechargeList.add(it)
            }
            couponLayout.visibility = View.GONE
            publisherLayout.visibility = View.GONE
            shareLayout.visibility = View.GONE
            vipLayout.visibility = View.GONE
            recycleAdapter.setItems(rechargeList)
        } else {
            // A null products list is passed straight to setItems as null.
            recycleAdapter.setItems(order.products?.toMutableList<Any?>())
        }
        recycleAdapter.notifyDataSetChanged()

        val timeTextView: TextView = findViewById(R.id.item_detail_value_one_TextView)
        // payTime is in seconds and the formatter takes milliseconds, e.g. 1,000 s becomes
        // 1,000,000 ms.
        timeTextView.text  = FormatUtils.formatDateTime(orderEntity.payTime * 1000L)

        val orderIdTextView: TextView = findViewById(R.id.item_detail_value_two_TextView)
        orderIdTextView.text  = orderEntity.orderId

        val methodTextView: TextView = findViewById(R.id.item_detail_value_three_TextView)
        // The three server labels for free, Alipay and bank card are shown as localized strings,
        // and any other value is shown exactly as received.
        val name = when(method) {
            "免费" -> getString(R.string.free)
            "支付宝" -> getString(R.string.alipay)
            "银行卡" -> getString(R.string.bank_card)
            else -> method
        }
        methodTextView.text = name
        // The text is still set before this check, but the whole row is hidden for an empty method
        // or "APPLEPAY".
        if (method.isEmpty() || method == "APPLEPAY") {
            val methodLayout: LinearLayout = findViewById(R.id.item_detail_value_three_LinearLayout)
            methodLayout.visibility = View.GONE
        }

        val subPriceTextView: TextView = findViewById(R.id.item_detail_value_fore_TextView)
        // Subtotal is the original price less the deducted amount, e.g. originalPrice 30 and
        // deductedAmount 5 show 25 in the order's currency.
        val subPrice = FormatUtils.formatPrice(orderEntity.originalPrice - orderEntity.deductedAmount, currency)
        subPriceTextView.text = subPrice

        val couponTextView: TextView = findViewById(R.id.item_detail_value_five_TextView)
        val vipTextView: TextView = findViewById(R.id.item_detail_value_six_TextView)
        val giftTextView: TextView = findViewById(R.id.item_detail_value_seven_TextView)
        val shareTextView: TextView = findViewById(R.id.item_detail_value_eight_TextView)

        // The values are paired by the numbered row ids rather than by variable names: row five is
        // coupon, six is publisher, seven is share and eight is vip. This matches the visibility
        // checks below.
        couponTextView.text = "-" + FormatUtils.formatPrice(couponDiscount, currency)
        vipTextView.text = "-" + FormatUtils.formatPrice(publishDiscount, currency)
        giftTextView.text = "-" + FormatUtils.formatPrice(shareDiscount, currency)
        shareTextView.text = "-" + FormatUtils.formatPrice(vipDiscount, currency)


        val actualTextView: TextView = findViewById(R.id.item_detail_actual_pay_TextView)
        // The amount paid is taken from totalAmount as given and is not recomputed from the
        // subtotal and discounts.
        actualTextView.text = FormatUtils.formatPrice(orderEntity.totalAmount, currency)

        // Each check is an exact float comparison, so any nonzero amount such as 0.01f keeps its
        // row visible.
        couponLayout.visibility = if (couponDiscount == 0f) View.GONE else View.VISIBLE
        vipLayout.visibility = if (vipDiscount == 0f) View.GONE else View.VISIBLE
        publisherLayout.visibility = if (publishDiscount == 0f) View.GONE else View.VISIBLE
        shareLayout.visibility = if (shareDiscount == 0f) View.GONE else View.VISIBLE

        setListener()
    }


    private fun setListener() {
        recordTextView.setOnClickListener {  }
    }


}
