/*
 * Shows one order in a list row. bind stores the OrderEntity, writes the pay time, and switches
 * between two layouts: a multi-product layout hosting a nested list, and a single-product layout
 * showing one product or the gift-card record. The holder is its own click listener for both the
 * row and the receipt button. A row click opens the order detail screen with the stored order as
 * JSON. The receipt button either starts a coroutine task for users with an email or shows a
 * dialog asking them to bind one.
 */
package app.login

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.TextView
import app.booknote.MineFragment
import app.booknote.UiTaskCoroutine
import app.compat.AndroidUtils
import ui.base.ViewEventListener
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import app.coroutines.CoroutineDelays
import app.dialog.RegisterTipDialog
import app.image2.ImageUtils
import app.api.ApiHolder
import kotlinx.serialization.encodeToString
import com.pelnetec.talnenia.entity.user.OrderEntity
import app.store.StoreListAdapter
import app.util7.ResourceIdUtils
import app.util9.FormatUtils
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.OrderDetailActivity
import com.pelnetec.talnenia.entity.store.OrderProductEntity
import ui.base.BaseViewHolder

class OrderListViewHolder(parent: ViewGroup) : BaseViewHolder(parent,
    R.layout.holder_item_order_list_layout
), View.OnClickListener {
    val singleLayout: View
    val multipleLayout: View
    val itemsRecycler: CustomRecyclerView
    val orderTimeView: TextView
    val nameView: TextView
    val coverView: ImageView
    val authorView: TextView
    val numberOneView: TextView
    val copyrightView: TextView
    val moneyView: TextView
    val numberView: TextView
    val receiptButton: Button

    /**
     * This is set by bind and read by onClick; while it is still null before the first bind, a row
     * click does nothing.
     */
    var orderEntity: OrderEntity? = null

    init {
        singleLayout = itemView.findViewById<View>(R.id.order_list_single_Layout)
        multipleLayout = itemView.findViewById<View>(R.id.order_list_multiple_Layout)
        itemsRecycler =
            itemView.findViewById<CustomRecyclerView>(R.id.item_order_list_RecyclerView)
        orderTimeView =
            itemView.findViewById<TextView>(R.id.order_list_name_TextView)
        nameView = itemView.findViewById<TextView>(R.id.item_book_info_name_TextView)
        coverView = itemView.findViewById<ImageView>(R.id.item_book_info_cover_ImageView)
        authorView = itemView.findViewById<TextView>(R.id.item_order_author_TextView)
        numberOneView =
            itemView.findViewById<TextView>(R.id.item_order_number_one_TextView)
        copyrightView =
            itemView.findViewById<TextView>(R.id.item_order_copyright_TextView)
        moneyView = itemView.findViewById<TextView>(R.id.item_order_money_TextView)
        numberView = itemView.findViewById<TextView>(R.id.item_order_number_TextView)
        receiptButton =
            itemView.findViewById<Button>(R.id.item_order_get_receipt_Button)


        // Both clicks go to onClick, which tells them apart by identity.
        itemView.setOnClickListener(this)
        receiptButton.setOnClickListener(this)
    }

    override fun bind(item: Any?) {
        val entity = item as OrderEntity
        val currency = entity.currency
        val type = entity.type
        this.orderEntity = entity
        // payTime (seconds) is widened to Long before it is multiplied by 1000 into milliseconds.
        val orderTime = itemView.getContext()
            .getString(R.string.order_time) + FormatUtils.formatDateTime(
            entity.payTime * 1000L
        )
        orderTimeView.text = orderTime
        val list = entity.products
        // Only a list of more than one product takes this layout; null, empty and single-item
        // lists fall to the single layout.
        if (list != null && list.isNotEmpty() && list.size > 1) {
            multipleLayout.visibility = View.VISIBLE
            singleLayout.visibility = View.GONE
            val number = itemView.getContext().getString(R.string.sum_items)
            // sum_items is filled with the count as a string, for example "3" for three products.
            val numberText: String = String.format(number, list.size.toString())
            numberView.text = numberText

            // A new adapter is built on each bind, holding a mutable copy of the products.
            val adapter = StoreListAdapter(5)
            adapter.setItems(list.toMutableList())
            itemsRecycler.setAdapter(adapter)
            // Asking the parent not to intercept lets the nested list keep its own gestures inside
            // the scrolling row list. Returning false leaves the event to the list's normal
            // handling.
            itemsRecycler.setOnTouchListener { v: View?, event: MotionEvent? ->
                v!!.parent.requestDisallowInterceptTouchEvent(
                    true
                )
                false
            }
        } else {
            multipleLayout.visibility = View.GONE
            singleLayout.visibility = View.VISIBLE
            // Non-gift orders need at least one product here, since list!![0] throws on a null or
            // empty list.
            val product: OrderProductEntity?
            if (type == 1) { //礼品卡 delivery_type 为1
                product = entity.giftCardVo
            } else {
                product = list!![0]
            }
            // Height and scale type are set in both branches, because the recycled cover keeps the
            // last row's values. The gift card gets a fixed 40dp stretched cover.
            if (type == 1) {    // 礼品卡样式
                val coverParams = coverView.layoutParams
                coverParams.height = ResourceIdUtils.dpToPx(40f)
                coverView.scaleType = ScaleType.FIT_XY
            } else {
                val coverParams = coverView.layoutParams
                coverParams.height = LayoutParams.WRAP_CONTENT
                coverView.scaleType = ScaleType.FIT_START
            }
            // product is nullable, so each read below falls back to null, an empty string or 0.
            val uri = AndroidUtils.createRequestWithReferer(product?.cover)
            ImageUtils.loadImage(coverView, uri, R.drawable.ic_default_book_cover, null)
            copyrightView.text = product?.publisherName ?: ""
            val author = AndroidUtils.joinStringsWithSpace(product?.authorList)
            // An empty author string hides the view.
            if (author.length > 0) {
                authorView.visibility = View.VISIBLE
                authorView.text = author
            } else {
                authorView.visibility = View.GONE
            }
            val number = itemView.getContext().getString(R.string.sum_items)
            val numberText: String = String.format(number, product?.count.toString())
            numberOneView.text = numberText

            val name: String?
            val money: String?
            if (type == 1) {
                // Gift orders show a fixed name and their amount; other orders show title and
                // price. Both are formatted with the order's currency.
                name = itemView.getContext().getString(R.string.wd_book_gift_card)
                money = FormatUtils.formatPrice(product?.amount ?: 0f, currency)
            } else {
                name = product?.title ?: ""
                money = FormatUtils.formatPrice(product?.price ?: 0f, currency)
            }
            nameView.text = name
            moneyView.text = money
        }
    }

    override fun onClick(v: View) {
        if (v == itemView) {
            val entity = orderEntity
            if (entity != null) {
                val intent = Intent(
                    v.context,
                    OrderDetailActivity::class.java
                )
                // The order is handed over as a JSON string
                val json = ApiHolder.json
                // The order goes under the OrderListItemBean key, encoded by the shared
                // ApiHolder.json serializer.
                intent.putExtra(
                    "OrderListItemBean",
                    json.encodeToString(entity)
                )
                v.context.startActivity(intent)
            }
        } else if (v == receiptButton) {
            val myUser = MineFragment.currentUser
            val email = myUser?.email
            // A null or empty email counts as unbound and leads to the dialog.
            if (!email.isNullOrEmpty()) {
                CoroutineDelays.launch(
                    CoroutineDelays.createScope(),
                    null,
                    null,
                    UiTaskCoroutine(this, null, 7),
                    3
                )
            } else {
                val tipDialog = RegisterTipDialog(
                    itemView.context, 0
                )
                tipDialog.show()
                val tipTitle =
                    itemView.context.getString(R.string.please_bind_email_first)
                tipDialog.setTipTitle(tipTitle)
                // For this prompt the cancel button is made visible and labelled later, and the OK
                // button is labelled bind now.
                tipDialog.cancelButton.visibility = View.VISIBLE
                val cancelText = itemView.getContext().getString(R.string.later)
                val okText = itemView.getContext().getString(R.string.bind_now)
                tipDialog.cancelButton.setText(cancelText)
                tipDialog.okButton.setText(okText)
                val tipText =
                    itemView.getContext().getString(R.string.bind_email_first_content)
                tipDialog.setTipText(tipText)
                // OK opens the email binding screen (type 4 = email, as on the account security page).
                tipDialog.listener = ViewEventListener { _, _, _ -> itemView.context.startActivity(Intent(itemView.context, BindPhoneOrEmailActivity::class.java).putExtra("AccountSecurityType", 4)) }
            }
        }
    }
}
