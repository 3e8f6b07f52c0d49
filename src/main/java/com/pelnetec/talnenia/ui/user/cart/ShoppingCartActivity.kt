/*
 * Shows a shopping cart read from the cart.json asset, whose top-level entries each hold a
 * productList. CartBookAdapter holds these entries, the checked entries, and a cache of per-entry
 * view holders whose inner adapters keep the checked products in items2. CartBookAdapter also
 * carries shared selectedItems and nextId values that outlive one screen. The select-all control
 * resets all of this state and, when switched on, fills the entry and product selections. The pay
 * button gathers checked products from the cached holders and logs them, and pull-to-refresh ends
 * at once.
 */
package com.pelnetec.talnenia.ui.user.cart

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.api.ApiHolder
import app.tts4.BaseActivity
import app.bridge.CallbackAdapter
import app.bridge.CartBookAdapter
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.util9.FileUtils
import app.core2.FileDownloadDatabase
import app.bridge.CartPublisherViewHolder
import callbacks.CartSelectionHost
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import listener.OnRefreshListener
import v9.Logger2
import com.pelnetec.talnenia.entity.store.CartPublisherEntity as ProductSeries
import com.pelnetec.talnenia.entity.store.CartProductEntity as ReaderState
import api.RefreshLayout as RefreshHost

class ShoppingCartActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var allCheckLayout: GroupImageTextLayout
    private lateinit var discountDetailTextView: TextView
    private lateinit var paymentButton: Button

    // -----------------------------------------------------------------------
    // 内部属性
    // -----------------------------------------------------------------------
    private lateinit var cartAdapter: CartBookAdapter

    // -----------------------------------------------------------------------
    // 内部方法
    // -----------------------------------------------------------------------
    private fun getAllCheckLayout(): GroupImageTextLayout {
        return allCheckLayout
    }

    private fun getCartAdapter(): CartBookAdapter {
        return cartAdapter
    }

    // -----------------------------------------------------------------------
    // override
    // -----------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_shopping_cart_layout)
        val topTitleLayout =
            findViewById(
                R.id.cart_top_title_layout) as CommTopTitleLayout
        refreshLayout =
            findViewById(
                R.id.cart_item_list_RefreshLayout) as SmartRefreshLayout
        dataRecyclerView =
            findViewById(
                R.id.cart_item_RecyclerView) as CustomRecyclerView
        allCheckLayout =
            findViewById(
                R.id.cart_select_all_check_Layout) as GroupImageTextLayout
        val amountPriceTextView =
            findViewById(
                R.id.cart_amount_price_TextView) as TextView
        val amountHasDiscountPriceTextView =
            findViewById(
                R.id.
                cart_amount_has_discount_price_TextView) as TextView
        discountDetailTextView =
            findViewById(
                R.id.
                cart_amount_discount_detail_TextView) as TextView
        paymentButton =
            findViewById(
                R.id.cart_payment_Button) as Button
        val cartContentContainerLayout =
            findViewById(
                R.id.cart_data_container_layout) as ViewGroup
        val emptyCartContainerLayout =
            findViewById(
                R.id.cart_empty_container_layout) as LinearLayout
        val cartGoBackButton =
            findViewById(
                R.id.cart_go_back_Button) as Button
        // checkedPublishers and holderCache start empty here and are later unwrapped with !! in
        // onClick, so they must be set before any click can arrive.
        cartAdapter = CartBookAdapter().also {
            it.checkedPublishers = java.util.ArrayList()
            it.holderCache = java.util.HashMap()
            it.selectAllListener = CallbackAdapter(0, it)
        }
        // 初始化购买列表(list)
        dataRecyclerView.setAdapter(getCartAdapter())
        // The asset is decoded as a list of CartPublisherEntity. An empty JSON array gives an
        // empty cart, while malformed JSON makes decodeFromString throw inside onCreate.
        val json = FileUtils.readAssetText("cart.json")
        val array: ArrayList<ProductSeries> = ApiHolder.json.decodeFromString(json)
        getCartAdapter().setItems(array as MutableList<Any?>)
        // 事件设置
        getAllCheckLayout().setOnClickListener(this)
        paymentButton.setOnClickListener(this)
        discountDetailTextView.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this@ShoppingCartActivity)
        getCartAdapter().dataSource = FileDownloadDatabase(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // nextId lives on CartBookAdapter itself, not on this instance, so it is reset to 0 when
        // the screen goes away and the next cart starts counting from 0.
        CartBookAdapter.nextId = 0
    }

    override fun onClick(view: View) {
        when (view) {
            allCheckLayout -> {
                // 全选
                getAllCheckLayout().setSelectStatus(!getAllCheckLayout().selectStatus)
                val adapter = getCartAdapter()
                val selectStatus = getAllCheckLayout().selectStatus
                val checkedSeries = adapter.checkedPublishers!!
                // Both the adapter's checked entries and the shared CartBookAdapter.selectedItems
                // are emptied on every toggle, whether it turns select-all on or off.
                checkedSeries.clear()
                val selectedItems = CartBookAdapter.selectedItems
                selectedItems.clear()
                // Only holders present in holderCache are reset here; for each one, the checked
                // products are cleared and its header state is refreshed.
                for (viewHolder in adapter.holderCache!!.values) {
                    val listAdapter = (viewHolder as CartPublisherViewHolder).adapter
                    val checkedItems = listAdapter.items2 as ArrayList<*>
                    checkedItems.clear()
                    val headerHolder = listAdapter.host as CartSelectionHost
                    val count = listAdapter.itemCount
                    // Since checkedItems was just cleared, its size is 0, so this could only be
                    // true if count were 0, which count > 0 rules out; every header is therefore
                    // set to not all-selected.
                    headerHolder.updateSelectAllState(checkedItems.size == count && count > 0)
                    listAdapter.notifyDataSetChanged()
                }
                // Example: with two entries of 3 and 2 products, turning select-all on adds 2
                // entries and 5 products. Turning it off leaves both lists empty, and a null item
                // list adds nothing.
                if (selectStatus) {
                    val dataList = adapter.items
                    if (dataList != null) {
                        for (series in dataList) {
                            checkedSeries.add(series as ProductSeries)
                            selectedItems.addAll(series.productList)
                        }
                    }
                }
                // Rebinds the outer list only after all selection lists hold their final contents.
                adapter.notifyDataSetChanged()
            }
            paymentButton -> {
                val adapter = getCartAdapter()
                // Payment reads the per-holder items2 lists rather than
                // CartBookAdapter.selectedItems, so only entries with a cached holder contribute,
                // and null or empty lists are skipped.
                val selectedItems = ArrayList<ReaderState>()
                for (viewHolder in adapter.holderCache!!.values) {
                    val listAdapter = (viewHolder as CartPublisherViewHolder).adapter
                    val checkedItems = listAdapter.items2 as ArrayList<ReaderState>?
                    if (checkedItems != null && !checkedItems.isEmpty()) {
                        for (item in checkedItems) {
                            selectedItems.add(item)
                        }
                    }
                }
                // The selection is only logged with its count and JSON; nothing is sent from this
                // branch.
                Logger2.log(
                    "选取的为: count = " + selectedItems.size + ", json = " +
                        ApiHolder.json.encodeToString(selectedItems))
            }
            discountDetailTextView -> {
            }
            else -> {
            }
        }
    }

    override fun onRefresh(refresh: RefreshHost) {
        // A pull-to-refresh is closed again at once.
        refreshLayout.closeHeaderOrFooter()
    }
}
