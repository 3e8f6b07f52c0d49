/*
 * Shows one activity's product list, lets the user select products, prices the selection and
 * starts checkout for it. onCreate binds the views, reads activityId, wires up the adapter, the
 * selection dialog and the payment helper, and then calls loadActivityDetail. renderActivity
 * applies a Chapter to the header and list, rebuilds the selection and then calls requestQuote.
 * The adapter's selectedItems list is the shared state that renderActivity, toggleSelectAll, the
 * summary dialog and the buy button all read or rewrite. Load and quote requests each cancel their
 * previous job and take a new sequence number before launching on the lifecycle scope.
 */
package com.pelnetec.talnenia.ui.store

import app.analytics.EventLambda as LoadErrorCallback
import app.analytics.PageEvent
import app.analytics.ActivityAction as PromotionAction
import app.analytics.PurchaseStep
import app.analytics.ReaderActionLambda
import app.analytics.SharedDispatchHolder
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.CoroutineErrorHandler
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import callbacks.DialogItemCallback
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.e_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTextSource
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.dialog.SelectProductDialog
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import entity.store.serializers.Chapter
import app.analytics.EventLambda
import app.util9.FormatUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.dialog.LoadingDialog
import app.alipay.OrderPaymentManager
import app.store.AmountSource
import app.store.DialogDismissHandler
import app.store.LoadProductsCoroutine
import app.store.OrderPaymentCoroutine
import app.store.ProductActiveAction
import app.store.ProductPurchaseState
import app.store.ProductSelectAdapter
import app.tts2.ProviderFunction
import api.RefreshLayout
import listener.OnRefreshListener
import selection.SelectionHandler
import share.ShareUtils
import app.reporting.TaskHandler
import ui.toast.ToastUtils
import app.userdata.ArgBinder
import app.compat.AndroidUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 活动
 */
class ProductActiveActivity : BaseActivity(), View.OnClickListener,
    OnRefreshListener {
    /** 标题布局  */
    lateinit var topTitleLayout: CommTopTitleLayout

    /** 副标题  */
    lateinit var subTitleTextView: TextView

    /** 活动时间  */
    lateinit var timeTextView: TextView

    /** 活动描述  */
    lateinit var descTextView: TextView

    /** 头部标题容器  */
    lateinit var titleContainerLayout: LinearLayout

    /** 活动过期提示  */
    lateinit var expirePromptTextView: TextView

    /** 书籍列表  */
    lateinit var dataRecyclerView: CustomRecyclerView

    /** 刷新布局  */
    lateinit var refreshLayout: SmartRefreshLayout

    /** 全选布局  */
    lateinit var allSelectLayout: GroupImageTextLayout

    /** 合计金额  */
    lateinit var totalPriceTextView: TextView

    /** 已选数量  */
    lateinit var selectCountLayout: GroupImageTextLayout

    /** 立即购买  */
    lateinit var buyButton: Button

    /**
     * Lists the current selection. onClick and renderActivity refill it with a copy of
     * activityAdapter.selectedItems, and renderActivity dismisses it when the selection becomes
     * empty.
     */
    lateinit  var selectProductDialog: SelectProductDialog
    /**
     * Receives the selected products and this single activity id when the buy button is tapped
     * with a non-empty selection.
     */
    lateinit  var orderPaymentHelper: OrderPaymentManager

    /** 数据适配器  */
    lateinit var activityAdapter: ProductSelectAdapter

    // <editor-fold defaultstate="collapsed" desc="活动数据">
    /** 活动编号  */
    var activityId: Long = 0L

    /** 活动数据  */
    var activityData: Chapter? = null

    /**
     * Formats the activity's start and end as month and day only, with no year, in the default
     * locale.
     */
    val timeFormat = SimpleDateFormat("M月d日")
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="活动请求">
    var loadSequence = 0L
    var loadJob: Job? = null
    /**
     * Starts true and is cleared by the first loadActivityDetail call, so only that load builds a
     * LoadingDialog; later loads pass null.
     */
    var showLoading = true

    /**
     * Incremented before each quote launch, so each quote job receives a number that no earlier
     * request was given.
     */
    var quoteSequence = 0L
    var quoteJob: Job? = null
    /**
     * Set false just before a remote quote is launched and true when an empty selection is priced
     * locally.
     */
    var canQuote = true

    /**
     * Assigned lifecycleScope in onCreate before the first load; its jobs are cancelled when the
     * lifecycle is destroyed, and reading it earlier throws because it is lateinit.
     */
    lateinit var mainScope: LifecycleCoroutineScope

    //获取所有书籍信息
    fun loadActivityDetail() {
        // Each call takes a new sequence number and cancels any load still running, so loadJob
        // only ever refers to the latest load.
        val sequence = ++loadSequence
        loadJob?.cancel()
        val activityId = this.activityId
        val span = SharedDispatchHolder.dispatchFactory.startSpan(
            "store.activity_detail.started",
            "store.activity_detail.finished",
            EventLambda(8),
            ReaderActionLambda(activityId, 2),
        )
        var loadingDialog: LoadingDialog? = null
        if (showLoading) {
            loadingDialog = LoadingDialog(e_2.loadingDialogOptions(this))
        }
        this.showLoading = false
        // Uncaught failures go to the error handler with this call's sequence and span; the job
        // itself receives the dialog or null, the id, the sequence, the page and the span.
        loadJob = mainScope.launch(
            CoroutineErrorHandler { LoadErrorCallback(sequence, this, span, 4).invoke(it) },
            block = { LoadProductsCoroutine(
                loadingDialog, activityId, sequence, this@ProductActiveActivity, span
            ).run() }
        )
    }

    fun renderActivity(chapter: Chapter) {
        // children must be an ArrayList or null, otherwise this cast throws; below, null is
        // treated as an empty list.
        val allProducts = chapter.children as ArrayList<Book>?
        val activityDesc = chapter.url
        val expireTime = chapter.slug ?: ""
        // An index of 1 hides the title container and shows the expire prompt. It is also the only
        // case that clears the whole selection and makes the adapter editable.
        if (chapter.index == 1) {
            titleContainerLayout.visibility = View.GONE
            expirePromptTextView.visibility =View.VISIBLE
        } else {
            titleContainerLayout.visibility = View.VISIBLE
            expirePromptTextView.visibility = View.GONE
        }
        this.topTitleLayout.setTitle(chapter.title)
        // A null or empty slug hides the subtitle view.
        if (expireTime.isNotEmpty()) {
            subTitleTextView.visibility = View.VISIBLE
            subTitleTextView.text = expireTime
        } else {
            subTitleTextView.visibility = View.GONE
        }
        val startTime = timeFormat.format(Date(chapter.start))
        val endTime = timeFormat.format(Date(chapter.end))
        timeTextView.text = String.format(
            AndroidUtils.getAppString(R.string.format_activity_time),
            startTime, endTime
        )
        // A null or empty url hides the description view.
        if (!activityDesc.isNullOrEmpty()) {
            descTextView.visibility = View.VISIBLE
            descTextView.text = String.format(
                AndroidUtils.getAppString(R.string.format_activity_introduce), activityDesc
            )
        } else {
            descTextView.visibility = View.GONE
        }
        // The previous selection survives a reload only for products that are still listed and
        // that are not purchased. For example, if ids 5 and 7 were selected and 7 is now purchased,
        // only 5 stays selected.
        val products = allProducts ?: emptyList()
        val selectedIds = this.activityAdapter.selectedItems.map { it.productId }
        val activityStatuses = products.map { ProductPurchaseState(it.productId, it.purchased == 1) }
        val requestedSelection = selectedIds.toSet()
        // With an index of 1 no id is kept, so even products that are listed and unpurchased lose
        // their selection.
        val recommendedSelection = if (chapter.index == 1) emptySet<Long>() else {
            (activityStatuses.filter { !it.purchased && it.productId in requestedSelection }
                .map { it.productId }).toSet()
        }

        // The list is refilled in place with the objects from the new data, so the selection holds
        // the fresh instances and not the old ones.
        this.activityAdapter.selectedItems.clear()
        this.activityAdapter.selectedItems.addAll(
            products.filter { it.productId in recommendedSelection }
        )
        // The list object read from chapter.children becomes the adapter's items, and a null list
        // is passed on as null.
        this.activityAdapter.setItems(allProducts as MutableList<Any?>?)
        this.activityAdapter.editable = chapter.index == 1 || false
        this.activityAdapter.notifyDataSetChanged()
        this.allSelectLayout.imageView.isSelected =
            this.activityAdapter.allSelected()
        // An open selection dialog is kept in step: it closes when nothing is left selected, and
        // otherwise it shows a copy of the new selection.
        if (this.selectProductDialog.isShowing) {
            if (this.activityAdapter.selectedItems.isEmpty()) {
                this.selectProductDialog.dismiss()
            } else {
                this.selectProductDialog.activityAdapter.setItems(
                    ArrayList<Any?>().also {
                        it.addAll(this.activityAdapter.selectedItems)
                    })
            }
        }
        requestQuote { ProviderFunction(9).invoke() }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="加载选中的图书数量">
    fun requestQuote(callback: () -> Unit) {
        val page = this
        val session = SdkInitializer.requireSdk().account.currentOwner()
        // When the page is finishing or destroyed, or the account owner is no longer current,
        // nothing happens and callback is never passed on.
        if (!page.isFinishing && !page.isDestroyed && session.isCurrent()) {
            val sequence = ++quoteSequence
            // A newer quote cancels and forgets the previous job first, even when the new
            // selection turns out to be empty.
            this.quoteJob?.cancel()
            this.quoteJob = null
            //统计已经选中的列表
            val selectedList = ArrayList(activityAdapter.selectedItems)
            val activityId: Long = this.activityId
            // The currency comes only from the first selected product. With no selection, the
            // fallback value is used.
            val currencyCode = selectedList.firstOrNull()?.currency ?: ""
            val selectedId = selectedList.map { it.productId }
            // The count label is set before the branch, so it matches the selection on both the
            // local and the remote path.
            selectCountLayout.setText(
                String.format(this.getString(R.string.has_select_count), selectedList.size)
            )
            // For example, three selected products choose REQUEST_REMOTE_AMOUNT, while zero
            // selected choose LOCAL_ZERO_TOTAL.
            val quoteSource = if (selectedList.size > 0 ) AmountSource.REQUEST_REMOTE_AMOUNT else AmountSource.LOCAL_ZERO_TOTAL
            // The empty case shows a zero total in place and returns without launching a job or
            // invoking callback.
            if (quoteSource === AmountSource.LOCAL_ZERO_TOTAL) {
                totalPriceTextView.text =
                    FormatUtils.formatPrice(0.0f, currencyCode)
                this.canQuote = true
                return
            }
            val span = SharedDispatchHolder.dispatchFactory.startSpan(
                "store.activity_quote.started",
                "store.activity_quote.finished",
                EventLambda(9),
                ArgBinder(activityId, PurchaseStep.SELECTION, selectedList.size),
            )
            val loadingBuilder = e_2.loadingDialogOptions(page)
            loadingBuilder.d = AndroidUtils.getAppString(R.string.loading)
            val loadingDialog = LoadingDialog(loadingBuilder)
            loadingDialog.setCanceledOnTouchOutside(false)
            this.canQuote = false
            // The job receives a snapshot of the selection and its ids, so later taps on the list
            // do not change what this request prices; callback is handed to the job and not called
            // here.
            this.quoteJob = mainScope.launch(
                ErrorReporter2.errorCollector,
                block = { OrderPaymentCoroutine(
                    session, loadingDialog, sequence, this@ProductActiveActivity,
                    span, currencyCode, selectedId, callback, activityId, selectedList
                ).run() }
            )
        }
    }
    // </editor-fold>


    override fun onClick(v: View) {
        // With a selection, the tap is tracked as VALIDATION_STARTED with the item count, and
        // validation gets the selected products for this one activity id. With no selection, it is
        // tracked as UNAVAILABLE with count 0 and a toast is shown.
        if (this.buyButton == v) {
            if (activityAdapter.selectedItems.isNotEmpty()) {
                trackEvent(this, PromotionAction.CHECKOUT, PageEvent.VALIDATION_STARTED, itemsCount = activityAdapter.selectedItems.size)
                //确定购买
                orderPaymentHelper.startPurchaseValidation(
                    products = activityAdapter.selectedItems,
                    activityIds = listOf(activityId)
                )
            } else {
                trackEvent(this, PromotionAction.CHECKOUT, PageEvent.UNAVAILABLE, itemsCount = 0)
                ToastUtils.showShortToast(R.string.you_have_not_select_product)
            }
        } else if (this.selectCountLayout == v) {
            //弹出选中的列表
            if (activityAdapter.selectedItems.isEmpty() ||
                selectProductDialog.isShowing) return
            // The summary dialog opens only for a non-empty selection that is not already showing,
            // and its list is set after show() from a copy of the selection.
            trackEvent(this, PromotionAction.SELECTED_SUMMARY, PageEvent.OPENED, itemsCount = activityAdapter.selectedItems.size)
            selectProductDialog.show()
            selectProductDialog.activityAdapter.setItems(
                ArrayList<Any?>().also {
                    it.addAll(activityAdapter.selectedItems)
                })
        }
    }

    /**
     * 刷新:数据重置
     */
    override fun onRefresh(refreshLayout: RefreshLayout) = loadActivityDetail()

    /**
     * activity启动
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_activity_layout)
        // Every lateinit view field is bound here, before any listener or load can read it.
        topTitleLayout = findViewById(R.id.activity_top_title_layout)
        subTitleTextView = findViewById(R.id.activity_sub_title_TextView)
        titleContainerLayout = findViewById(R.id.activity_title_container_layout)
        expirePromptTextView = findViewById(R.id.activity_expire_TextView)
        timeTextView = findViewById(R.id.activity_time_TextView)
        descTextView = findViewById(R.id.activity_desc_TextView)
        dataRecyclerView = findViewById(R.id.activity_book_list_RecyclerView)
        refreshLayout = findViewById(R.id.activity_data_container_Layout)
        allSelectLayout = findViewById(R.id.activity_select_all_ImageTextLayout)
        totalPriceTextView = findViewById(R.id.activity_total_price_TextView)
        selectCountLayout = findViewById(R.id.activity_select_book_list_layout)
        buyButton = findViewById(R.id.activity_purchase_immediately_Button)

        //初始化活动
        val intent = intent
        // A missing extra gives id 0. The id is read before the share button, the dialog and the
        // adapter are built, because each of them receives it.
        activityId = intent.getLongExtra("activityId", 0L)
        ShareUtils.bindShareButton(
            topTitleLayout, this, ProviderFunction(8), activityId, "screen.promotion_details.share"
        )
        val paymentHelper =
            OrderPaymentManager(this, ReadiumTextSource(this, 2))
        orderPaymentHelper = paymentHelper
        // mainScope and the dialog must be set before loadActivityDetail runs at the end, because
        // the load and a later renderActivity use them.
        mainScope = lifecycleScope
        val productDialog = SelectProductDialog(this, 0)
        productDialog.activityId = activityId
        productDialog.itemCallback = DialogItemCallback(22, this)
        selectProductDialog = productDialog
        selectProductDialog.setOnDismissListener(DialogDismissHandler(1, this))
        activityAdapter = ProductSelectAdapter(activityId, ProductActiveAction(this, 0))
        //绑定订阅列表
        dataRecyclerView.setAdapter(activityAdapter)
        refreshLayout.setOnRefreshListener(this)

        //绑定点击事件
        buyButton.setOnClickListener(this)
        selectCountLayout.setOnClickListener(this)
        allSelectLayout.setOnClickListener { toggleSelectAll(this) }
        activityAdapter.allSelectListener = TaskHandler(23, this)
        activityAdapter.selectionCallback = SelectionHandler(21, this)

        //加载订阅列表
        loadActivityDetail()
    }

    companion object {
        @JvmField
        val DEFAULT_FLAG: Int = 0

        @JvmStatic
        fun toggleSelectAll(page: ProductActiveActivity) {
            val adapter = page.activityAdapter
            val selected = adapter.selectedItems
            // The icon's current state sets the direction: a selected icon clears everything,
            // otherwise every item whose purchased value is not 1 is selected.
            if (page.allSelectLayout.imageView.isSelected) {
                selected.clear()
                adapter.allSelectListener?.setImageSelected(adapter.allSelected())
                adapter.notifyDataSetChanged()
            } else {
                // Any exception in this branch, such as a null item list, is caught and ignored.
                // The selection is left cleared or partly filled and the list is not redrawn.
                try {
                    selected.clear()
                    // 选中所有未购买的图书
                    for (product in adapter.items!!) {
                        if ((product as Book).purchased != 1) {
                            selected.add(product)
                        }
                    }
                    adapter.allSelectListener?.setImageSelected(adapter.allSelected())
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * 跟踪事件
         * @param action Action
         * @param status Status
         * @param elapsedMillis Long?
         * @param itemsCount Int?
         */
        @JvmStatic
        fun trackEvent(
            page: ProductActiveActivity, action: PromotionAction, status: PageEvent,
            elapsedMillis: Long? = null, itemsCount: Int? = null
        ) {
            // Every event carries the page's current activityId, and elapsedMillis and itemsCount
            // are null unless given.
            SharedDispatchHolder.dispatchFactory.trackActivityAction(
                activityId = page.activityId, action = action, status = status,
                elapsedMillis = elapsedMillis, itemsCount = itemsCount
            )
        }
    }
}
