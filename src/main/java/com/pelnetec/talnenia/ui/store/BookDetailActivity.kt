package com.pelnetec.talnenia.ui.store

import app.util.NetworkUtils

import app.callbacks.BookActionCoroutine
import app.callbacks.DispatchingSuspendLambda
import app.callbacks.TriggerAttributeLambda

import app.holder.ReaderSupport

import app.dispatch.PurchaseLoadCoroutine

import app.analytics.ItemState
import app.analytics.OpenFailureReason
import app.analytics.ProductPageSource
import app.analytics.ProductScreen
import app.analytics.ReaderActionLambda
import app.analytics.ReaderOpenTracker
import app.analytics.RefreshStage
import app.analytics.SharedDispatchHolder

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.a1_2
import androidx.lifecycle.lifecycleScope

import ui.toast.ToastUtil

import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.read.PackageBookAdapter
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTextSource
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.ProgressButton

import app.sync.SyncState

import app.shelf.DownloadStateListener

import app.entity.DownloadTask

import app.tts2.ShelfMembershipCheck

import app.store.BookDetailAction
import app.store.BookDetailBinder2
import app.store.BookDetailRunnable
import app.store.ButtonVisibilityState
import app.store.ConflictDialog
import app.store.CouponAdapter
import app.store.EntityStatusUtils
import app.store.ProductActivityNavigator
import app.store.ShelfStateStore
import app.store.ShelfStatus
import app.store.TooltipDismissListener

import app.parcel.DialogFactory

import app.vault.UserScope

import io.PurchaseStatus
import io.SaleStatus

import java.io.File
import java.lang.ref.WeakReference

import app.util5.PackageUtils

import app.event.LoginEvent
import app.event.PurchaseNotifier

import app.bridge.DialogDismissAction

import app.dialog.LoadingDialog

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import app.dispatchers.AppDispatchers
import app.tts4.BaseActivity
import app.tts4.PurchaseHintMode
import app.tts4.SdkInitializer

import app.alipay.OrderPaymentManager
import app.alipay.PurchaseSnapshot

import app.epub.ValueDispatcher

import api.RefreshLayout

import app.constants.DownloadState

import org.greenrobot.eventbus.ThreadMode

import org.greenrobot.eventbus.Subscribe as EventSubscriber

import app.util9.CoverUtils
import app.util9.FormatUtils
import app.util9.ProductTrackingUtils
import app.util9.PurchaseAnalyticsContext

import entity.store.serializers.Book
import entity.store.serializers.LicenseType

import listener.OnRefreshListener

import analytics.Analytics

import regex.ShareHelper

import v9.Logger2 as Logger

import app.compat.AndroidUtils as AppUtils

import app.trial.TrialDownloadingDialog

class BookDetailActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    var loadJob: Job? = null
    lateinit var couponRecyclerView: CustomRecyclerView
    var downloadRequested = false
    var paymentJob: Job? = null
    var payDialog: ConflictDialog? = null
    lateinit var detailEntity: Book
    var isPackage = false
    var productId: Long = 0
    lateinit var downloadEngine: DownloadManager
    var currentBook: Book? = null
    lateinit var orderPaymentHelper: OrderPaymentManager
    var downloadTask: DownloadTask? = null
    var trialTask: DownloadTask? = null
    var pendingTrialEntity: Book? = null
    var trialDownloadingDialog: TrialDownloadingDialog? = null
    var tooltipWindow: PopupWindow? = null
    var fromLinkedProduct = false
    lateinit var topTitleLayout: CommTopTitleLayout
    lateinit var refreshLayout: SmartRefreshLayout
    lateinit var bookCoverImageView: ImageView
    lateinit var purchaseFlagImageView: ImageView
    lateinit var priceBeforeTextView: TextView
    lateinit var statusTextView: TextView
    lateinit var buyButton: ProgressButton
    lateinit var buyContainerLayout: LinearLayout
    lateinit var propertyRecyclerView: CustomRecyclerView
    lateinit var notExistContainerLayout: LinearLayout
    lateinit var errorInfoTextView: TextView
    lateinit var consumptionNoticeTextView: TextView
    lateinit var loadingDialog: LoadingDialog
    lateinit var goBackButton: Button
    lateinit var favoriteLayout: GroupImageTextLayout
    var lastRefreshTime = 0L
    lateinit var addShelfLayout: GroupImageTextLayout
    var loadRequest: BookDetailLoadRequest? = null
    val shelfStateStore = lazy(BookDetailAction(this, 2))
    var lastOpenedProductId: Long = -1
    val mainHandler = Handler(Looper.getMainLooper())
    val tooltipHandler = Handler(Looper.getMainLooper())
    val showTooltipRunnable = BookDetailRunnable(this, 0)
    val hideTooltipRunnable = BookDetailRunnable(this, 1)
    var retryCount = 3
    var isInitialLoad = true
    val navigator = lazy(BookDetailAction(this, 3))
    val detailScope = lifecycleScope
    val downloadListener = DownloadStateListener(1, this)

    fun updateShelfLayout(book: Book, status: ShelfStatus) {
        val layout = addShelfLayout
        val textView = layout.textView
        val imageView = layout.imageView
        val clickAction = SwitchTask(this, book, status, 15)
        val visible = status != ShelfStatus.HIDDEN
        layout.visibility = BookDetailBinder2.visibilityOf(visible)
        val parent = layout.parent as? View
        // Neighbouring action views get a smaller margin when the shelf entry is hidden
        for (id in BookDetailBinder2.siblingIds) {
            val viewId = id.toInt()
            if (parent != null) {
                val sibling = parent.findViewById<View>(viewId)
                if (sibling != null) {
                    val params = sibling.layoutParams as ViewGroup.MarginLayoutParams
                    params.leftMargin = BookDetailBinder2.dpToPx(if (visible) 16 else 12, sibling)
                    sibling.layoutParams = params
                }
            }
        }
        val inShelf = status == ShelfStatus.IN_SHELF
        layout.isSelected = inShelf
        if (inShelf) {
            imageView.setImageResource(R.drawable.ic_shelf_filled)
            textView.setText(R.string.trial_in_shelf)
        } else {
            imageView.setImageResource(R.drawable.ic_shelf_outlined)
            textView.setText(R.string.trial_add_to_shelf)
        }
        BookDetailBinder2.updateSelectedStyle(layout, inShelf)
        if (visible) {
            layout.setOnClickListener(com.google.android.material.datepicker.m(17, clickAction))
            return
        }
        layout.setOnClickListener(null)
        layout.isClickable = false
    }

    fun dismissTrialTooltip(markShown: Boolean) {
        val showRunnable = showTooltipRunnable
        val handler = tooltipHandler
        handler.removeCallbacks(showRunnable)
        handler.removeCallbacks(hideTooltipRunnable)
        tooltipWindow?.dismiss()
        tooltipWindow = null
        if (markShown) {
            val prefs = ValueDispatcher.defaultPrefs()
            prefs.editor.putBoolean("TrialDetailTooltipShown", true)
            prefs.commit()
        }
    }

    fun dismissTrialDownloadingDialog(notifyDismiss: Boolean) {
        runCatching {
            val dialog = trialDownloadingDialog
            if (dialog != null && dialog.isShowing) {
                if (notifyDismiss) {
                    dialog.dismiss()
                } else {
                    dialog.dismissCallbackEnabled = false
                    dialog.dismiss()
                }
            }
        }
        trialDownloadingDialog = null
    }

    fun loadDetail(snapshot: PurchaseSnapshot?) {
        if (!isFinishing && !isDestroyed && (snapshot == null || snapshot.isValid())) {
            val current = loadRequest
            if (current == null || !current.isValid() || snapshot != null && current.snapshot !== snapshot) {
                val owner = snapshot?.owner ?: SdkInitializer.core().account.currentOwner()
                val request = BookDetailLoadRequest()
                request.owner = owner
                request.snapshot = snapshot
                if (request.isValid()) {
                    loadJob?.cancel(null)
                    loadRequest = request
                    if (isInitialLoad) {
                        loadingDialog.show()
                    }
                    val id = productId
                    val trigger = if (isInitialLoad) RefreshStage.INITIAL else RefreshStage.REFRESH
                    val span = SharedDispatchHolder.tracker.startSpan(
                        "store.product_detail.started", "store.product_detail.finished",
                        TriggerAttributeLambda(10, trigger), ReaderActionLambda(id, 3)
                    )
                    loadJob = detailScope.launch(
                        AppDispatchers.background,
                        block = PurchaseLoadCoroutine(request, this, span, snapshot, null, 16)
                    )
                }
            }
        }
    }

    fun startFullDownload() {
        if (downloadTask == null) {
            val download = SdkInitializer.readerStore().findDownload(detailEntity.resourceId, LicenseType.FULL)
            val fileId = download?.fileId
            if (fileId != null && fileId.length != 0) {
                downloadTask = SdkInitializer.core().downloads.findTask(fileId, ProductTrackingUtils.formatOf(fileId))
            }
        }
        val task = downloadTask
        if (task != null) {
            val url = task.downloadUrl
            if (url != null && url.length != 0) {
                val engine = downloadEngine
                val taskUrl = downloadTask!!.downloadUrl
                if (taskUrl != null) {
                    val startUrl = if (taskUrl.length > 0) taskUrl else null
                    if (startUrl == null) {
                        return
                    }
                    engine.startDownload(startUrl, true)
                    return
                }
                return
            }
        }
        if (!SyncState.isSyncing() && downloadRequested) {
            val message = getString(R.string.no_network_connect)
            val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
            builder.title = ""
            builder.message = message
            builder.cancelable = false
            val dialog = DialogFactory.create(builder)
            builder.onConfirm = DialogDismissAction(3, dialog)
            DialogFactory.show(builder)
            downloadRequested = false
        }
    }

    fun bindDetail(entity: Book, owner: UserScope) {
        val saleStatus = entity.saleStatus
        val resourceId = entity.resourceId
        val entityProductId = entity.productId
        val packageBooks = entity.packageBooks
        val purchaseStatus = entity.purchaseStatus
        if (isFinishing) {
            Logger.debug("")
            return
        }
        refreshLayout.visibility = View.VISIBLE
        notExistContainerLayout.visibility = View.GONE
        detailEntity = entity
        if (lastOpenedProductId != entityProductId) {
            lastOpenedProductId = entityProductId
            val trialAvailable = entity.trialAvailable
            Analytics.logEvent(
                "V1_Product_Detail_Open",
                "ProductId", entityProductId.toString(),
                "ResourceId", resourceId.trim(),
                "TrialAvailable", trialAvailable.toString()
            )
        }
        try {
            CoverUtils.loadCover(bookCoverImageView, entity.coverUrl)
        } catch (e: Exception) {
            e.printStackTrace()
            SdkInitializer.core().errorReporter.report(AppUtils.context(), e)
        }
        val favorite = favoriteLayout
        val favoriteText = favorite.textView
        val favoriteIcon = favorite.imageView
        val isFavorite = entity.favoriteFlag == 1
        favorite.isSelected = isFavorite
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_filled)
            favoriteText.setText(R.string.label_favorited)
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_outline)
            favoriteText.setText(R.string.label_favorite)
        }
        BookDetailBinder2.updateSelectedStyle(favorite, isFavorite)
        val loggedIn = SdkInitializer.core().account.session.isLoggedIn()
        val shelfStatus: ShelfStatus
        if (packageBooks.isEmpty()) {
            val hasAccess = hasLocalAccess(resourceId)
            val owned = hasAccess || purchaseStatus == PurchaseStatus.PURCHASED.value
            val trialEnabled = EntityStatusUtils.trialButtonState(entity, hasAccess) == ButtonVisibilityState.ENABLED
            shelfStatus = if (packageBooks.isEmpty() && (owned || trialEnabled)) {
                if (loggedIn) {
                    val shelfBook = runCatching { SdkInitializer.core().resources.getShelfBook(resourceId) }.getOrNull()
                    if (shelfBook != null) ShelfStatus.IN_SHELF else ShelfStatus.NOT_IN_SHELF
                } else {
                    ShelfStatus.NOT_IN_SHELF
                }
            } else {
                ShelfStatus.HIDDEN
            }
        } else {
            val shelfResourceId: String? = if (loggedIn) {
                runCatching {
                    val bookId = entity.bookId
                    SdkInitializer.core().resources
                        .forUser(SdkInitializer.core().account.userId())
                        .findShelfResourceId(bookId)
                }.getOrNull()
            } else {
                null
            }
            val isInShelf = ShelfMembershipCheck(this, shelfResourceId, 6)
            shelfStatus = if (packageBooks.isNotEmpty() && saleStatus == SaleStatus.Normal.value && !PackageUtils.isFullyOwned(entity)) {
                if (loggedIn) {
                    // The package counts as shelved only when every contained book is on the shelf
                    if (packageBooks.all { isInShelf(it.resourceId) }) ShelfStatus.IN_SHELF else ShelfStatus.NOT_IN_SHELF
                } else {
                    ShelfStatus.NOT_IN_SHELF
                }
            } else {
                ShelfStatus.HIDDEN
            }
        }
        val store = shelfStateStore.value as ShelfStateStore
        val reference = WeakReference(this)
        val shelfCallback = ReaderCallback2(21, reference, entity)
        store.currentProductId = entityProductId
        val session = store.sessions.find(entityProductId)
        if (session != null) {
            session.onChanged = shelfCallback
        }
        val currentStore = shelfStateStore.value as ShelfStateStore
        val currentId = currentStore.currentProductId
        var cachedStatus: ShelfStatus? = if (currentId != null) {
            currentStore.sessions.find(currentId)?.status
        } else {
            null
        }
        if (shelfStatus == ShelfStatus.HIDDEN) {
            cachedStatus = null
        }
        updateShelfLayout(entity, cachedStatus ?: shelfStatus)
        purchaseFlagImageView.visibility =
            if (purchaseStatus == PurchaseStatus.PURCHASED.value) View.VISIBLE else View.GONE
        val content = findViewById<View>(android.R.id.content)
        BookDetailBinder2.bindDetail(content, entity, navigator.value as ProductActivityNavigator)
        buyButton.setOnClickListener(this)
        if (packageBooks.isEmpty()) {
            isPackage = false
            currentBook = entity
            downloadEngine.setListener(downloadListener)
            val book = currentBook!!
            val bookResourceId = book.resourceId
            updateSaleStatus(book)
            val bookSaleStatus = book.saleStatus
            if (bookSaleStatus != SaleStatus.UnGrounding.value) {
                val trialButton: ProgressButton? = findViewById(R.id.book_detail_trial_Button)
                if (trialButton != null) {
                    val trialState = EntityStatusUtils.trialButtonState(book, hasLocalAccess(bookResourceId))
                    val text = getString(R.string.trial_read_button)
                    val trialAction = SwitchTask(trialState, this, book, 14)
                    val showButton = trialState != ButtonVisibilityState.HIDDEN
                    trialButton.visibility = if (showButton) View.VISIBLE else View.GONE
                    trialButton.setNeedShowProgress(false)
                    trialButton.setButtonProgress(0.0f)
                    trialButton.text = text
                    if (!showButton) {
                        trialButton.setOnClickListener(null)
                    } else {
                        trialButton.isEnabled = true
                        trialButton.alpha = 1.0f
                        if (trialState == ButtonVisibilityState.ENABLED) {
                            trialButton.background = trialButton.context.getDrawable(R.drawable.bg_trial_btn_outline)
                            trialButton.setTextColor(trialButton.context.getColor(R.color.brand_wd))
                        } else {
                            trialButton.background = trialButton.context.getDrawable(R.drawable.bg_trial_btn_disabled)
                            val context = trialButton.context
                            val typedValue = TypedValue()
                            val color = if (!context.theme.resolveAttribute(R.attr.theme_wd_text_disable, typedValue, true)) {
                                0
                            } else {
                                val colorResId = typedValue.resourceId
                                if (colorResId != 0) context.getColor(colorResId) else typedValue.data
                            }
                            trialButton.setTextColor(color)
                        }
                        trialButton.setOnClickListener(com.google.android.material.datepicker.m(15, trialAction))
                    }
                    val trialEnabled = trialState == ButtonVisibilityState.ENABLED
                    val handler = tooltipHandler
                    val showRunnable = showTooltipRunnable
                    handler.removeCallbacks(showRunnable)
                    handler.removeCallbacks(hideTooltipRunnable)
                    if (!trialEnabled) {
                        dismissTrialTooltip(false)
                    } else if (!ValueDispatcher.defaultPrefs().prefs.getBoolean("TrialDetailTooltipShown", false)) {
                        handler.postDelayed(showRunnable, 400L)
                    }
                }
                if (book.purchaseStatus == PurchaseStatus.UNDONE.value) {
                    if (bookSaleStatus == SaleStatus.Normal.value) {
                        buyContainerLayout.visibility = View.VISIBLE
                        if (book.canBuyAlone == 1) {
                            buyButton.visibility = View.VISIBLE
                            statusTextView.visibility = View.GONE
                            buyButton.setText(if (book.price == 0.0f) R.string.free_get else R.string.book_detail_buy_now)
                            buyButton.setCurrentShowType(0)
                            purchaseFlagImageView.visibility = View.GONE
                        } else {
                            showSuitBuyState(book)
                        }
                    }
                } else {
                    buyContainerLayout.visibility = View.VISIBLE
                    statusTextView.visibility = View.GONE
                    buyButton.visibility = View.VISIBLE
                    purchaseFlagImageView.visibility = View.VISIBLE
                    val download = SdkInitializer.readerStore().findDownload(bookResourceId, LicenseType.FULL)
                    if (download != null && download.state == DownloadState.COMPLETE && File(download.filePath()).exists()) {
                        buyButton.setText(R.string.read)
                        buyButton.setCurrentShowType(2)
                    } else {
                        buyButton.setText(R.string.download)
                        buyButton.setCurrentShowType(1)
                        startFullDownload()
                    }
                }
            }
        } else {
            isPackage = true
            val engine = downloadEngine
            val itemCallback = ReaderCallback2(22, this, entity)
            val adapter = PackageBookAdapter(engine, itemCallback)
            propertyRecyclerView.adapter = adapter
            propertyRecyclerView.setPadding(AppUtils.dp(16), AppUtils.dp(4), AppUtils.dp(16), AppUtils.dp(4))
            adapter.setDataList(packageBooks)
            updateSaleStatus(entity)
            if (saleStatus == 1) {
                if (PackageUtils.isFullyOwned(entity)) {
                    buyContainerLayout.visibility = View.VISIBLE
                    buyButton.visibility = View.GONE
                    statusTextView.visibility = View.VISIBLE
                    statusTextView.textSize = 12.0f
                    statusTextView.setText(R.string.click_each_book_to_download_or_read)
                } else {
                    buyContainerLayout.visibility = View.VISIBLE
                    buyButton.currentType = 0
                }
            }
        }
        if (purchaseStatus != PurchaseStatus.PURCHASED.value && isPackage) {
            PackageUtils.isFullyOwned(entity)
        }
        val noticeMode = PurchaseHintMode.UNCHANGED
        consumptionNoticeTextView.visibility = if (noticeMode == PurchaseHintMode.NOTICE) View.VISIBLE else View.GONE
        if (noticeMode == PurchaseHintMode.NOTICE) {
            statusTextView.visibility = View.GONE
        }
        if (purchaseStatus == PurchaseStatus.PURCHASED.value) {
            val download = SdkInitializer.readerStore().findDownload(detailEntity.resourceId, LicenseType.FULL)
            if (download != null) {
                val fileId = download.fileId
                if (fileId != null && fileId.length != 0) {
                    return
                }
            }
            SyncState.requestSync(this, owner)
        }
    }

    fun updateSaleStatus(entity: Book) {
        val status = entity.saleStatus
        if (status != -1) {
            if (status != 1) {
                if (status != 2) {
                    showNotExist("")
                    return
                }
                val message = getString(R.string.no_detail_page)
                showNotExist(message)
                return
            }
            buyContainerLayout.visibility = View.VISIBLE
            if (entity.canBuyAlone == 1) {
                buyButton.visibility = View.VISIBLE
                statusTextView.visibility = View.GONE
                return
            }
            showSuitBuyState(entity)
            return
        }
        buyContainerLayout.visibility = View.VISIBLE
        statusTextView.visibility = View.VISIBLE
        statusTextView.setText(R.string.sold_out_prompt)
    }

    fun openTrial(entity: Book) {
        if (pendingTrialEntity != null) {
            return
        }
        val resourceId = entity.resourceId
        val params = arrayOf("book_id", resourceId, "source", "detail_page")
        val bookId = entity.resourceId
        Analytics.logEvent("trial_entry_click", *params)
        if (!SdkInitializer.core().account.session.isLoggedIn()) {
            SSOLoginActivity.startLogin(this, ReaderSupport(10, this, entity))
            return
        }
        if (!entity.trialAvailable) {
            ReaderOpenTracker.reportOpenFailure(bookId, true, ProductPageSource.PRODUCT_DETAIL, OpenFailureReason.NOT_PURCHASED)
            ToastUtil.show(R.string.trial_not_supported_toast)
            return
        }
        val download = SdkInitializer.readerStore().findDownload(resourceId, LicenseType.TRIAL)
        val scope = detailScope
        if (download != null && download.state == DownloadState.COMPLETE && File(download.filePath()).exists()) {
            scope.launch(AppDispatchers.background, block = a1_2(download, entity, this, null, 6))
            return
        }
        if (!NetworkUtils.isConnected()) {
            Logger.warn(
                "BookDetailActivity",
                "[TRIAL] \u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u653e\u5f03\u8bd5\u8bfb\u4e0b\u8f7d: resourceId=" + resourceId
            )
            ReaderOpenTracker.reportOpenFailure(bookId, true, ProductPageSource.PRODUCT_DETAIL, OpenFailureReason.NO_NETWORK)
            ToastUtil.show(R.string.no_network_connect)
            return
        }
        pendingTrialEntity = entity
        val session = DownloadManager.currentSession()
        scope.launch(AppDispatchers.background, block = BookActionCoroutine(entity, session, this, null, 25))
    }

    fun showSuitBuyState(entity: Book) {
        buyButton.visibility = View.VISIBLE
        statusTextView.visibility = View.VISIBLE
        buyButton.setText(R.string.go_to_suit_buy)
        if (entity.purchaseStatus != PurchaseStatus.PURCHASED.value) {
            buyButton.isEnabled = false
        }
        val label = AppUtils.string(R.string.original_price)
        val currency = entity.currencyCode
        priceBeforeTextView.text = label + FormatUtils.formatPrice(entity.originalPrice, currency)
    }

    fun showNotExist(message: String) {
        buyContainerLayout.visibility = View.GONE
        notExistContainerLayout.visibility = View.VISIBLE
        if (!NetworkUtils.isConnected()) {
            errorInfoTextView.setText(R.string.no_network_connect)
            return
        }
        if (message.length == 0) {
            errorInfoTextView.setText(R.string.no_detail_page)
            return
        }
        errorInfoTextView.text = message
    }

    fun showTrialTooltip() {
        if (!isFinishing && !isDestroyed) {
            val anchor: ProgressButton? = findViewById(R.id.book_detail_trial_Button)
            if (anchor != null) {
                val shown = ValueDispatcher.defaultPrefs().prefs.getBoolean("TrialDetailTooltipShown", false)
                if (anchor.visibility == View.VISIBLE && !shown) {
                    val window = tooltipWindow
                    if (window == null || !window.isShowing) {
                        if (anchor.width != 0 && anchor.height != 0) {
                            val contentView = LayoutInflater.from(this)
                                .inflate(R.layout.popup_trial_feature_tooltip_layout, null, false)
                            val messageView = contentView.findViewById<TextView>(R.id.trial_detail_tooltip_message_TextView)
                            val messageBackground = GradientDrawable()
                            messageBackground.cornerRadius = AppUtils.dp(8).toFloat()
                            messageBackground.setColor(Color.parseColor(""))
                            messageView.background = messageBackground
                            val arrowView = contentView.findViewById<View>(R.id.trial_detail_tooltip_arrow_View)
                            val arrowBackground = GradientDrawable()
                            arrowBackground.cornerRadius = AppUtils.dp(1).toFloat()
                            arrowBackground.setColor(Color.parseColor(""))
                            arrowView.background = arrowBackground
                            contentView.findViewById<TextView>(R.id.trial_detail_tooltip_message_TextView)
                            contentView.setOnClickListener(com.google.android.material.datepicker.m(14, this))
                            contentView.measure(
                                View.MeasureSpec.makeMeasureSpec(0, 0),
                                View.MeasureSpec.makeMeasureSpec(0, 0)
                            )
                            val popup = PopupWindow(contentView, -2, -2, false)
                            popup.isOutsideTouchable = false
                            popup.isTouchable = true
                            popup.isClippingEnabled = false
                            popup.setBackgroundDrawable(ColorDrawable(0))
                            popup.elevation = AppUtils.dp(8).toFloat()
                            popup.setOnDismissListener(TooltipDismissListener(this))
                            tooltipWindow = popup
                            // Centre the tooltip horizontally above the trial button
                            val offsetX = (anchor.width - contentView.measuredWidth) / 2
                            val height = anchor.height
                            val totalHeight = contentView.measuredHeight + height
                            popup.showAsDropDown(anchor, offsetX, -(AppUtils.dp(10) + totalHeight), 8388611)
                            tooltipHandler.postDelayed(hideTooltipRunnable, 4000L)
                            return
                        }
                        // Not laid out yet, try again after layout
                        anchor.post(BookDetailRunnable(this, 2))
                    }
                }
            }
        }
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun doOnLoginEvent(event: LoginEvent) {
        loadDetail(null)
    }

    override fun onRefresh(layout: RefreshLayout) {
        loadDetail(null)
        val currentType = buyButton.currentType
        if (currentType == 1) {
            startFullDownload()
        }
    }

    override fun onClick(v: View?) {
        if (v == favoriteLayout) {
            if (!NetworkUtils.isConnected()) {
                val message = getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
                builder.title = ""
                builder.message = message
                builder.cancelable = false
                val dialog = DialogFactory.create(builder)
                builder.onConfirm = DialogDismissAction(3, dialog)
                DialogFactory.show(builder)
                return
            }
            if (!SdkInitializer.core().account.session.isLoggedIn()) {
                SSOLoginActivity.startLogin(this)
                return
            }
            val selected = favoriteLayout.isSelected
            MainScope().launch(AppDispatchers.background, block = DispatchingSuspendLambda(selected, this, null))
            return
        }
        if (v == buyButton) {
            if (!NetworkUtils.isConnected()) {
                val currentType = buyButton.currentType
                if (currentType == 0) {
                    SharedDispatchHolder.tracker.recordAction(ProductScreen.PAY, ItemState.OFFLINE, BookDetailAction(this, 4))
                }
                if (buyButton.currentType == 2) {
                    ReaderOpenTracker.reportOpenFailure(
                        detailEntity.resourceId, false, ProductPageSource.PRODUCT_DETAIL, OpenFailureReason.NO_NETWORK
                    )
                }
                val message = getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
                builder.title = ""
                builder.message = message
                builder.cancelable = false
                val dialog = DialogFactory.create(builder)
                builder.onConfirm = DialogDismissAction(3, dialog)
                DialogFactory.show(builder)
                return
            }
            val currentType = buyButton.currentType
            if (currentType == 0) {
                if (!SdkInitializer.core().account.session.isLoggedIn()) {
                    SharedDispatchHolder.tracker.recordAction(ProductScreen.PAY, ItemState.LOGIN_REQUIRED, BookDetailAction(this, 4))
                    SSOLoginActivity.startLogin(this)
                    return
                }
                val job = paymentJob
                if (job == null || !job.isActive) {
                    val dialog = payDialog
                    if (dialog == null || !dialog.isShowing) {
                        SharedDispatchHolder.tracker.recordAction(ProductScreen.PAY, ItemState.SUBMITTED, BookDetailAction(this, 4))
                        val entity = detailEntity
                        val entityProductId = entity.productId
                        val resourceId = entity.resourceId
                        val source = ProductTrackingUtils.normalizeSource(intent.getStringExtra("extra_purchase_source"))
                        val analyticsContext = PurchaseAnalyticsContext(resourceId, entityProductId, source)
                        val clickedEntity = detailEntity
                        val clickedProductId = clickedEntity.productId
                        Analytics.logEvent(
                            "V1_Product_Click_Buy",
                            *ProductTrackingUtils.buyEventParams(clickedEntity.resourceId, clickedProductId, source)
                        )
                        val discounts = detailEntity.discountItems
                        val discountIds: ArrayList<Long>?
                        if (discounts != null && !discounts.isEmpty()) {
                            discountIds = ArrayList()
                            for (item in detailEntity.discountItems!!) {
                                discountIds.add(item.id)
                            }
                        } else {
                            discountIds = null
                        }
                        val promotions = detailEntity.promotionItems
                        val promotionIds: ArrayList<Long>?
                        if (promotions != null && !promotions.isEmpty()) {
                            promotionIds = ArrayList()
                            for (item in detailEntity.promotionItems!!) {
                                promotionIds.add(item.id)
                            }
                        } else {
                            promotionIds = null
                        }
                        val owner = SdkInitializer.core().account.currentOwner()
                        paymentJob = orderPaymentHelper.purchase(
                            detailEntity, discountIds, promotionIds, analyticsContext,
                            ReaderLambda2(this, owner, analyticsContext, 12), owner
                        )
                        return
                    }
                }
            } else {
                if (currentType == 2) {
                    if (downloadTask == null) {
                        val download = SdkInitializer.readerStore().findDownload(detailEntity.resourceId, LicenseType.FULL)
                        val fileId = download?.fileId
                        if (fileId != null && fileId.length != 0) {
                            downloadTask = SdkInitializer.core().downloads.findTask(fileId, ProductTrackingUtils.formatOf(fileId))
                        }
                    }
                    val task = downloadTask
                    if (task != null) {
                        val filePath = task.filePath()
                        val url = downloadTask!!.downloadUrl
                        val fileId = downloadTask!!.fileId
                        val sessionFileId = downloadTask!!.fileId
                        ReaderSupport2.openReader(
                            this, filePath, url, fileId, null, null, null, false, 0, 0, 0, 0,
                            ReaderOpenTracker.createOpenSession(
                                sessionFileId, downloadTask!!.downloadUrl, false, ProductPageSource.PRODUCT_DETAIL
                            )
                        )
                        return
                    }
                    ReaderOpenTracker.reportOpenFailure(
                        detailEntity.resourceId, false, ProductPageSource.PRODUCT_DETAIL, OpenFailureReason.NOT_DOWNLOADED
                    )
                    ToastUtil.show(R.string.can_not_open_exit_again)
                    return
                }
                if (currentType == 1) {
                    if (SyncState.isSyncing()) {
                        ToastUtil.show(R.string.syncing_data_toast)
                        return
                    }
                    downloadRequested = true
                    startFullDownload()
                    return
                }
            }
        } else {
            if (v == goBackButton) {
                onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isInvalidState()) {
            return
        }
        setContentView(R.layout.activity_store_book_detail_layout)
        topTitleLayout = findViewById(R.id.book_detail_top_TitleLayout)
        bookCoverImageView = findViewById(R.id.book_detail_cover_ImageView)
        refreshLayout = findViewById(R.id.book_detail_RefreshLayout)
        purchaseFlagImageView = findViewById(R.id.book_detail_purchase_flag_ImageView)
        statusTextView = findViewById(R.id.book_detail_status_TextView)
        buyButton = findViewById(R.id.book_detail_buy_Button)
        buyContainerLayout = findViewById(R.id.book_detail_bottom_buy_container_Layout)
        findViewById<TextView>(R.id.book_detail_price_TextView)
        priceBeforeTextView = findViewById(R.id.book_detail_price_before_TextView)
        propertyRecyclerView = findViewById(R.id.book_detail_property_RecyclerView)
        notExistContainerLayout = findViewById(R.id.book_detail_not_exist_container_layout)
        errorInfoTextView = findViewById(R.id.book_detail_service_error)
        consumptionNoticeTextView = findViewById(R.id.book_detail_consumption_notice_TextView)
        goBackButton = findViewById(R.id.book_detail_back_to_home_Button)
        favoriteLayout = findViewById(R.id.book_detail_favorite_Layout)
        addShelfLayout = findViewById(R.id.book_detail_add_shelf_Layout)
        couponRecyclerView = findViewById(R.id.book_detail_coupon_RecyclerView)
        val couponAdapter = CouponAdapter()
        couponRecyclerView.adapter = couponAdapter
        orderPaymentHelper = OrderPaymentManager(this, ReadiumTextSource(this, 1))
        val dialogBuilder = com.bumptech.glide.e_2.i0(this)
        dialogBuilder.b = false
        loadingDialog = LoadingDialog(dialogBuilder)
        downloadEngine = DownloadManager(this)
        productId = intent.getLongExtra("ProductId", 0L)
        val id = productId
        ShareHelper.setupShare(topTitleLayout, this, BookDetailAction(this, 0), id, "screen.product_details.share")
        fromLinkedProduct = intent.getBooleanExtra("extra_from_linked_product", false)
        goBackButton.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
    }

    override fun onDestroy() {
        if (isInvalidState()) {
            super.onDestroy()
            return
        }
        mainHandler.removeCallbacksAndMessages(null)
        payDialog?.dismiss()
        payDialog = null
        pendingTrialEntity = null
        trialTask = null
        dismissTrialTooltip(false)
        runCatching {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
        dismissTrialDownloadingDialog(false)
        super.onDestroy()
        val engine = downloadEngine
        val listener = engine.listener
        if (listener != null && engine.isRegistered) {
            engine.obtainDownloader().removeDownloadListener(listener)
        }
        downloadEngine.setListener(null)
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onRefreshAfterPayEvent(event: PurchaseNotifier) {
        if (event.isSuccess()) {
            event.consume()
            val snapshot = event.snapshot
            // Only refresh when the paid order covers this product or its resource
            if (!snapshot.productIds.contains(productId)) {
                if (!this::detailEntity.isInitialized || !snapshot.resourceIds.contains(detailEntity.resourceId)) {
                    return
                }
            }
            if (isPackage) {
                Analytics.logEvent("V1_Product_Package_Pay_Success", "OrderId", event.orderId)
            }
            lastRefreshTime = 0L
            loadDetail(snapshot)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!NetworkUtils.isConnected() || !isInitialLoad && System.currentTimeMillis() - lastRefreshTime < 3000L) {
            return
        }
        onRefresh(refreshLayout)
    }

    companion object {
        const val DEFAULT_MODE = 0

        /**
         * Whether the current user already owns the resource locally, either through
         * a recorded order or a "purchased" state. Always false when not logged in.
         */
        @JvmStatic
        fun hasLocalAccess(resourceId: String): Boolean {
            if (!SdkInitializer.core().account.session.isLoggedIn()) {
                Logger.info(
                    "BookDetailActivity",
                    "[TRIAL] skip_local_purchased_access_lookup resourceId=" + resourceId + " reason=user_not_login"
                )
                return false
            }
            val localOrder = SdkInitializer.core().resources.findOrder(resourceId)
            val orderId = localOrder?.orderId
            val purchaseState = SdkInitializer.core().resources.findPurchaseState(resourceId)
            val status = purchaseState?.status
            val hasOrder = (orderId ?: 0L) > 0L
            val purchased = status == "purchased"
            return hasOrder || purchased
        }
    }
}
