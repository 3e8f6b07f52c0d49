/*
 * Shows one store product's detail screen and keeps it in step with the account, the shelf,
 * downloads and payments. loadDetail builds a BookDetailLoadRequest and runs PurchaseLoadCoroutine
 * in the activity's lifecycle scope. bindDetail then fills the cover, favourite and shelf entries,
 * the trial button, and either a single book's buy, download or read button or a package's list of
 * books. bindDetail records buyButton's type (0 buy, 1 download, 2 read), and onClick and
 * onRefresh read it back to decide what a tap or refresh does. Trial reading runs openTrial, then
 * trialRead when a complete trial file exists, or downloadTrial with a progress dialog otherwise;
 * pendingTrialEntity blocks a second trial request until one of these paths clears it. Login and
 * payment events and onResume reload the detail, and onResume skips the reload when offline or
 * within 3 seconds of lastRefreshTime.
 */
package com.pelnetec.talnenia.ui.store

import app.util.NetworkUtils

import app.callbacks.BookActionCoroutine

import app.dispatch.PurchaseLoadCoroutine

import app.analytics.ItemState
import app.analytics.OpenFailureReason
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import app.analytics.ProductScreen
import app.analytics.ReaderActionLambda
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

import androidx.lifecycle.lifecycleScope

import ui.toast.ToastUtil

import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadSession3
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.read.PackageBookAdapter
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTextSource
import com.pelnetec.talnenia.ui.reader.readium.SwitchTask
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.ProgressButton

import app.sync.SyncLauncher as SyncState

import app.shelf.DownloadStateListener

import app.entity.DownloadTask

import app.store.BookDetailAction
import app.store.BookDetailBinder2
import app.store.BookDetailRunnable
import app.store.ButtonVisibilityState
import app.store.ConflictDialog
import app.store.CouponAdapter
import app.store.EntityStatusUtils
import app.store.ProductActivityNavigator
import app.store.PackageShelfAdder as ShelfStateStore
import app.store.ShelfStatus

import dialogs.DialogHelper as DialogFactory

import app.vault.UserScope

import io.PurchaseStatus
import io.SaleStatus

import java.io.File
import java.lang.ref.WeakReference

import app.util5.PackageUtils

import app.event.LoginEvent
import app.event.PurchaseNotifier

import app.dialog.LoadingDialog

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import app.dispatchers.AppDispatchers
import app.tts4.BaseActivity
import app.tts4.PurchaseHintMode
import app.tts4.ErrorReporter2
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
import app.util9.BookPaths
import app.util9.PurchaseAnalyticsContext

import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import entity.store.serializers.LicenseType

import listener.OnRefreshListener

import analytics.Analytics

import share.ShareUtils

import v9.Logger2 as Logger

import app.compat.AndroidUtils as AppUtils

import app.trial.TrialDownloadingDialog

class BookDetailActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    /**
     * The running detail load. loadDetail cancels it before storing a new valid request, so only
     * the newest load can bind.
     */
    var loadJob: Job? = null
    lateinit var couponRecyclerView: CustomRecyclerView
    /**
     * Set only by a tap on the download button. It lets startFullDownload show its no-network
     * dialog, and that dialog clears it, so a refresh-driven download attempt stays silent.
     */
    var downloadRequested = false
    /**
     * The buy tap starts a new purchase only when this job is null or finished and payDialog is
     * not showing, so repeated taps cannot place two orders.
     */
    var paymentJob: Job? = null
    var payDialog: ConflictDialog? = null
    /**
     * Set by bindDetail. onClick and startFullDownload read it without a check, while
     * onRefreshAfterPayEvent tests isInitialized first because a payment event can arrive before
     * the first bind.
     */
    lateinit var detailEntity: Book
    /**
     * True when the bound product has sub-products. The payment event uses it to choose the
     * package-success analytics event.
     */
    var isPackage = false
    /**
     * Taken from the "ProductId" intent extra, with 0 when the extra is missing. Payment events
     * are matched against it.
     */
    var productId: Long = 0
    lateinit var downloadEngine: DownloadManager
    var currentBook: Book? = null
    lateinit var orderPaymentHelper: OrderPaymentManager
    /**
     * Full-licence task of the bound book. startFullDownload and the read tap fill it lazily from
     * the library's download record, and it stays cached for later taps.
     */
    var downloadTask: DownloadTask? = null
    var trialTask: DownloadTask? = null
    /**
     * Non-null while a trial open or trial download is in progress, and openTrial returns at once
     * while it is set. trialRead, a failed file-id lookup in downloadTrial, the dialog's close
     * button and onDestroy clear it.
     */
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
    /**
     * onResume compares this with the current time for its 3-second throttle. A payment event
     * zeroes it so the next resume always reloads.
     */
    var lastRefreshTime = 0L
    lateinit var addShelfLayout: GroupImageTextLayout
    /**
     * The request of the latest accepted load. loadDetail keeps it and starts nothing while it is
     * still valid, unless a payment snapshot other than its own arrives.
     */
    var loadRequest: BookDetailLoadRequest? = null
    /**
     * Resolved lazily and cast to the shelf state store in bindDetail, which registers a
     * per-product callback on it and reads its cached shelf state.
     */
    val shelfStateStore = lazy(BookDetailAction(this, 2))
    /**
     * Starts at -1 so the first bind of any product logs the open event. Rebinding the same
     * product after a refresh does not log it again.
     */
    var lastOpenedProductId: Long = -1
    /**
     * onDestroy removes every callback and message posted here.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the delayed tooltip show and hide runnables. bindDetail and dismissTrialTooltip
     * remove both before they post anything new.
     */
    val tooltipHandler = Handler(Looper.getMainLooper())
    /**
     * The runnable bindDetail posts 400 ms after binding an enabled trial button.
     */
    val showTooltipRunnable = BookDetailRunnable(this, 0)
    /**
     * The runnable showTrialTooltip posts 4000 ms after it shows the tooltip.
     */
    val hideTooltipRunnable = BookDetailRunnable(this, 1)
    var retryCount = 3
    /**
     * While true, loadDetail shows the loading dialog and tags its span INITIAL, and onResume
     * skips the 3-second throttle.
     */
    var isInitialLoad = true
    /**
     * Resolved lazily and passed to BookDetailBinder2.bindDetail as the product navigator.
     */
    val navigator = lazy(BookDetailAction(this, 3))
    /**
     * The lifecycle scope, so every load and trial coroutine launched here is cancelled when the
     * activity is destroyed.
     */
    val detailScope = lifecycleScope
    /**
     * Registered with downloadEngine only for single books in bindDetail, and removed again in
     * onDestroy.
     */
    val downloadListener = DownloadStateListener(1, this)

    /**
     * Shows the shelf entry for status. HIDDEN hides it and removes its click handling. IN_SHELF
     * shows it selected with the filled icon and "in shelf" text. NOT_IN_SHELF shows the outlined
     * icon and the add-to-shelf text.
     */
    fun updateShelfLayout(book: Book, status: ShelfStatus) {
        val layout = addShelfLayout
        val textView = layout.textView
        val imageView = layout.imageView
        val clickAction = SwitchTask(this, book, status, 15)
        val visible = status != ShelfStatus.HIDDEN
        layout.visibility = BookDetailBinder2.visibilityOf(visible)
        val parent = layout.parent as? View
        // Neighbouring action views get a smaller margin when the shelf entry is hidden
        for (id in BookDetailBinder2.purchaseButtonIds) {
            val viewId = id.toInt()
            if (parent != null) {
                val sibling = parent.findViewById<View>(viewId)
                if (sibling != null) {
                    val params = sibling.layoutParams as ViewGroup.MarginLayoutParams
                    // For example, the left margin is 16 dp beside a visible shelf entry and 12 dp
                    // beside a hidden one, converted to pixels for each sibling.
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
        BookDetailBinder2.applyItemState(layout, inShelf)
        // Only a visible entry gets the click action. A hidden one drops its listener and becomes
        // non-clickable, so a handler set under an earlier status cannot fire.
        if (visible) {
            layout.setOnClickListener { clickAction.invoke() }
            return
        }
        layout.setOnClickListener(null)
        layout.isClickable = false
    }

    /**
     * Removes any queued show and hide first, so a pending show cannot reopen the tooltip after it
     * is dismissed. With markShown true (the tooltip's own tap), the stored flag stops bindDetail
     * and showTrialTooltip from ever showing it again.
     */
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
            prefs.save()
        }
    }

    /**
     * Closes the trial download dialog if it is showing and always clears the field. runCatching
     * keeps an exception from the dismissal from escaping. Callers pass true from the dialog's
     * close button, and false from trialRead and onDestroy, which also sets the dialog's active
     * flag to false first.
     */
    fun dismissTrialDownloadingDialog(notifyDismiss: Boolean) {
        runCatching {
            val dialog = trialDownloadingDialog
            if (dialog != null && dialog.isShowing) {
                if (notifyDismiss) {
                    dialog.dismiss()
                } else {
                    dialog.active = false
                    dialog.dismiss()
                }
            }
        }
        trialDownloadingDialog = null
    }

    fun loadDetail(snapshot: PurchaseSnapshot?) {
        // A finishing or destroyed activity, or a payment snapshot that is no longer current,
        // starts no load.
        if (!isFinishing && !isDestroyed && (snapshot == null || snapshot.isCurrent)) {
            val current = loadRequest
            // For example, a pull refresh while a valid plain request exists does nothing, and a
            // payment event whose snapshot is not the current request's snapshot starts a new
            // load.
            if (current == null || !current.isValid() || snapshot != null && current.snapshot !== snapshot) {
                // A payment load runs for the owner recorded in its snapshot; any other load runs
                // for the account's current owner.
                val owner = snapshot?.owner ?: SdkInitializer.core().account.currentOwner()
                val request = BookDetailLoadRequest()
                request.owner = owner
                request.snapshot = snapshot
                // An invalid request changes nothing, and the previous request and job stay in
                // place.
                if (request.isValid()) {
                    // The old job is cancelled before the field is replaced, so a slower earlier
                    // load cannot bind over the newer one.
                    loadJob?.cancel(null)
                    loadRequest = request
                    if (isInitialLoad) {
                        loadingDialog.show()
                    }
                    val id = productId
                    val trigger = if (isInitialLoad) RefreshStage.INITIAL else RefreshStage.REFRESH
                    // Opens a timing span with started and finished event names, tagged with
                    // e_trigger set to the INITIAL or REFRESH stage id.
                    val span = SharedDispatchHolder.dispatchFactory.startSpan(
                        "store.product_detail.started", "store.product_detail.finished",
                        { attrs -> (attrs as MutableMap<String, Any?>)["e_trigger"] = trigger.id }, ReaderActionLambda(id, 3)
                    )
                    // Runs on the main dispatcher inside the lifecycle scope, so the load ends
                    // with the activity.
                    loadJob = detailScope.launch(
                        AppDispatchers.main,
                        block = PurchaseLoadCoroutine(request, this, span, snapshot, null, 16) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit
                    )
                }
            }
        }
    }

    /**
     * Starts the full-licence download of the bound book. The file id comes from the library's
     * download record, the task is the stored one for that id or a new one carrying it as
     * description, and the engine downloads by that description.
     */
    fun startFullDownload() {
        if (downloadTask == null) {
            val download = SdkInitializer.core().library.findDownload(detailEntity.resourceId, LicenseType.FULL)
            val fileId = download?.fileId
            if (fileId != null && fileId.length != 0) {
                // A file not downloaded before has no stored record yet: its task is a new one for the file id.
                downloadTask = SdkInitializer.core().library.findFile(fileId) ?: DownloadTask().apply { description = fileId }
            }
        }
        val task = downloadTask
        if (task != null) {
            val url = task.description
            // An empty description gives the engine no key, so nothing is started.
            if (url != null && url.length != 0) {
                val engine = downloadEngine
                val taskUrl = downloadTask!!.description
                if (taskUrl != null) {
                    val startUrl = if (taskUrl.length > 0) taskUrl else null
                    if (startUrl == null) {
                        return
                    }
                    engine.download(startUrl, true)
                    return
                }
                return
            }
        }
        // Reached only when there is no task or no file id. If no sync is running and the user
        // asked for the download, a no-network message dialog is shown once and the request flag
        // is cleared.
        if (!SyncState.hasActiveTasks() && downloadRequested) {
            val message = getString(R.string.no_network_connect)
            val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
            builder.title = ""
            builder.message = message
            builder.cancelable = false
            val dialog = DialogFactory.create(builder)
            // The confirm action is attached after the dialog exists so the closure can dismiss
            // that same dialog.
            builder.onConfirm = { dialog.dismiss() }
            DialogFactory.show(builder)
            downloadRequested = false
        }
    }

    /**
     * Binds a loaded product for owner. It shows the content, sets the favourite and shelf
     * entries, and then takes the single-book branch (trial button and buy, download or read
     * button) or the package branch (sub-product list). At the end, a purchased product with no
     * full-licence file id yet starts a sync for owner.
     */
    fun bindDetail(entity: Book, owner: UserScope) {
        val saleStatus = entity.status
        val resourceId = entity.resourceId
        val entityProductId = entity.productId
        val packageBooks = entity.subProductList
        val purchaseStatus = entity.purchased
        // A finishing activity gets no binding, which leaves detailEntity as it was.
        if (isFinishing) {
            Logger.debug("")
            return
        }
        // Content is shown and the not-exist panel hidden first. updateSaleStatus below can switch
        // them back for a product that is not on sale.
        refreshLayout.visibility = View.VISIBLE
        notExistContainerLayout.visibility = View.GONE
        // Stored before anything that reads it, such as startFullDownload and the final sync
        // check.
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
        // A failure while loading the cover is printed and reported but does not stop the binding.
        try {
            CoverUtils.loadDefaultCover(bookCoverImageView, entity.cover)
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter2.report(e)
        }
        val favorite = favoriteLayout
        val favoriteText = favorite.textView
        val favoriteIcon = favorite.imageView
        // Only the value 1 counts as a favourite; any other value shows the unfavourited entry.
        val isFavorite = entity.inFavorite == 1
        favorite.isSelected = isFavorite
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_filled)
            favoriteText.setText(R.string.label_favorited)
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_favorite_outline)
            favoriteText.setText(R.string.label_favorite)
        }
        BookDetailBinder2.applyItemState(favorite, isFavorite)
        val loggedIn = SdkInitializer.core().account.session.isLoggedIn()
        val shelfStatus: ShelfStatus
        // Single book: the shelf entry appears when the book is owned (local access or purchased
        // status) or its trial is ENABLED. For example, an unpurchased book with an enabled trial,
        // signed in and not on the shelf, gives NOT_IN_SHELF. Signed out it is always
        // NOT_IN_SHELF, and with neither ownership nor trial it is HIDDEN.
        if (packageBooks.isEmpty()) {
            val hasAccess = hasLocalAccess(resourceId)
            val owned = hasAccess || purchaseStatus == PurchaseStatus.PURCHASED.value
            val trialEnabled = EntityStatusUtils.getEntityStatus(entity, hasAccess) == ButtonVisibilityState.ENABLED
            shelfStatus = if (packageBooks.isEmpty() && (owned || trialEnabled)) {
                if (loggedIn) {
                    // A failing shelf lookup counts as not on the shelf instead of aborting the
                    // bind.
                    val shelfBook = runCatching { SdkInitializer.core().shelf.contains(resourceId) }.getOrDefault(false)
                    if (shelfBook) ShelfStatus.IN_SHELF else ShelfStatus.NOT_IN_SHELF
                } else {
                    ShelfStatus.NOT_IN_SHELF
                }
            } else {
                ShelfStatus.HIDDEN
            }
        } else {
            val isInShelf: (String) -> Boolean = { id -> runCatching { SdkInitializer.core().shelf.contains(id) }.getOrDefault(false) }
            // Package: the shelf entry appears only for a package on normal sale that is not yet
            // fully owned.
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
        // Registers a callback for this product on the store's session, if one exists, so later
        // shelf state changes reach this screen.
        val store = shelfStateStore.value as ShelfStateStore
        val reference = WeakReference(this)
        val shelfCallback = ReaderCallback2(21, reference, entity)
        store.currentProductId = entityProductId
        val session = store.store.getSession(entityProductId)
        if (session != null) {
            session.listener = shelfCallback
        }
        val currentStore = shelfStateStore.value as ShelfStateStore
        val currentId = currentStore.currentProductId
        // A state already held in the store's session for the current product overrides the
        // computed one. For example, a cached IN_SHELF wins over a computed NOT_IN_SHELF, but a
        // computed HIDDEN always stays hidden.
        var cachedStatus: ShelfStatus? = if (currentId != null) {
            currentStore.store.getSession(currentId)?.state
        } else {
            null
        }
        if (shelfStatus == ShelfStatus.HIDDEN) {
            cachedStatus = null
        }
        updateShelfLayout(entity, cachedStatus ?: shelfStatus)
        // A first setting of the purchase badge; the single-book branches below set it again for
        // their own states.
        purchaseFlagImageView.visibility =
            if (purchaseStatus == PurchaseStatus.PURCHASED.value) View.VISIBLE else View.GONE
        val content = findViewById<View>(android.R.id.content)
        BookDetailBinder2.bindDetail(content, entity, navigator.value as ProductActivityNavigator)
        buyButton.setOnClickListener(this)
        if (packageBooks.isEmpty()) {
            isPackage = false
            currentBook = entity
            // Only single books listen to the download engine, so download progress can update
            // this screen's button.
            downloadEngine.setListener(downloadListener)
            val book = currentBook!!
            val bookResourceId = book.resourceId
            // Sets the coarse sale state first; the purchase checks below then refine the buy
            // button.
            updateSaleStatus(book)
            val bookSaleStatus = book.status
            // A book in the UnGrounding state gets neither trial nor buy setup, so
            // updateSaleStatus's result stands.
            if (bookSaleStatus != SaleStatus.UnGrounding.value) {
                val trialButton: ProgressButton? = findViewById(R.id.book_detail_trial_Button)
                if (trialButton != null) {
                    val trialState = EntityStatusUtils.getEntityStatus(book, hasLocalAccess(bookResourceId))
                    val text = getString(R.string.trial_read_button)
                    val trialAction = SwitchTask(trialState, this, book, 14)
                    val showButton = trialState != ButtonVisibilityState.HIDDEN
                    trialButton.visibility = if (showButton) View.VISIBLE else View.GONE
                    trialButton.needShowProgress = false
                    trialButton.setButtonProgress(0.0f)
                    trialButton.text = text
                    if (!showButton) {
                        trialButton.setOnClickListener(null)
                    } else {
                        trialButton.isEnabled = true
                        trialButton.alpha = 1.0f
                        // ENABLED gets the outlined brand style. Any other visible state only
                        // looks disabled: the button stays enabled and keeps its click action.
                        if (trialState == ButtonVisibilityState.ENABLED) {
                            trialButton.background = trialButton.context.getDrawable(R.drawable.bg_trial_btn_outline)
                            trialButton.setTextColor(trialButton.context.getColor(R.color.brand_wd))
                        } else {
                            trialButton.background = trialButton.context.getDrawable(R.drawable.bg_trial_btn_disabled)
                            val context = trialButton.context
                            val typedValue = TypedValue()
                            // An unresolved theme attribute gives colour 0, a colour resource
                            // gives its colour, and otherwise the attribute's raw data is used as
                            // the colour.
                            val color = if (!context.theme.resolveAttribute(R.attr.theme_wd_text_disable, typedValue, true)) {
                                0
                            } else {
                                val colorResId = typedValue.resourceId
                                if (colorResId != 0) context.getColor(colorResId) else typedValue.data
                            }
                            trialButton.setTextColor(color)
                        }
                        trialButton.setOnClickListener { trialAction.invoke() }
                    }
                    val trialEnabled = trialState == ButtonVisibilityState.ENABLED
                    val handler = tooltipHandler
                    val showRunnable = showTooltipRunnable
                    // Pending show and hide runnables are removed on every bind so repeated binds
                    // cannot stack tooltips.
                    handler.removeCallbacks(showRunnable)
                    handler.removeCallbacks(hideTooltipRunnable)
                    if (!trialEnabled) {
                        dismissTrialTooltip(false)
                    } else if (!ValueDispatcher.defaultPrefs().prefs.getBoolean("TrialDetailTooltipShown", false)) {
                        // The tooltip is shown only for an ENABLED trial whose tooltip has never
                        // been dismissed by tapping it, 400 ms after binding so the button can be
                        // laid out.
                        handler.postDelayed(showRunnable, 400L)
                    }
                }
                // Not purchased and on normal sale: a separately sold book gets buy type 0,
                // labelled as free when its price is exactly 0.0; any other book gets the
                // bundle-purchase state.
                if (book.purchased == PurchaseStatus.UNDONE.value) {
                    if (bookSaleStatus == SaleStatus.Normal.value) {
                        buyContainerLayout.visibility = View.VISIBLE
                        if (book.purchaseSeparately == 1) {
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
                    // Purchased: the button becomes read (type 2) only when the full download is
                    // complete and its file still exists. Otherwise it becomes download (type 1)
                    // and the download starts at once.
                    buyContainerLayout.visibility = View.VISIBLE
                    statusTextView.visibility = View.GONE
                    buyButton.visibility = View.VISIBLE
                    purchaseFlagImageView.visibility = View.VISIBLE
                    val download = SdkInitializer.core().library.findDownload(bookResourceId, LicenseType.FULL)
                    // A record marked complete whose file was deleted falls through to the
                    // download state.
                    if (download != null && download.downloadStatus == DownloadState.COMPLETE && File(download.getLocalFilePath()).exists()) {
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
            // Package: the list shows the sub-products, with 16 dp side padding and 4 dp top and
            // bottom.
            isPackage = true
            val engine = downloadEngine
            val itemCallback = ReaderCallback2(22, this, entity)
            val adapter = PackageBookAdapter(itemCallback)
            propertyRecyclerView.adapter = adapter
            propertyRecyclerView.setPadding(AppUtils.dp(16), AppUtils.dp(4), AppUtils.dp(16), AppUtils.dp(4))
            adapter.setDataList(packageBooks)
            updateSaleStatus(entity)
            // Status 1 is the on-sale value, as in updateSaleStatus. A fully owned package hides
            // the buy button and tells the user to open each book, while any other package gets
            // buy type 0.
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
        // A purchased product whose full-licence record already has a file id returns here.
        // Without one, a sync for owner is started so the file id can arrive.
        if (purchaseStatus == PurchaseStatus.PURCHASED.value) {
            val download = SdkInitializer.core().library.findDownload(detailEntity.resourceId, LicenseType.FULL)
            if (download != null) {
                val fileId = download.fileId
                if (fileId != null && fileId.length != 0) {
                    return
                }
            }
            SyncState.startSync(this, owner)
        }
    }

    /**
     * Maps the sale status. -1 shows the sold-out prompt. 1 shows the buy area, either for a
     * separate purchase or the bundle state. 2 shows the not-exist panel with the no-detail
     * message. Any other value, for example 0, calls showNotExist with an empty message, which
     * also shows the no-detail text when online.
     */
    fun updateSaleStatus(entity: Book) {
        val status = entity.status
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
            if (entity.purchaseSeparately == 1) {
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

    /**
     * Entry point of the trial button. It logs the click, asks for login (and retries after it),
     * refuses books without a trial, opens a complete local trial file straight away, and
     * otherwise starts a trial download when online.
     */
    fun openTrial(entity: Book) {
        if (pendingTrialEntity != null) {
            return
        }
        val resourceId = entity.resourceId
        val params = arrayOf("book_id", resourceId, "source", "detail_page")
        val bookId = entity.resourceId
        // The click is logged before the login check, so taps by signed-out users are counted too.
        Analytics.logEvent("trial_entry_click", *params)
        if (!SdkInitializer.core().account.session.isLoggedIn()) {
            // After a successful login the same entity goes through openTrial again.
            SSOLoginActivity.startLogin(this) { openTrial(entity) }
            return
        }
        if (!entity.trialAvailable) {
            PresentationLauncher.createSessionWithDefaults(bookId, null, true, ProductPageSource.PRODUCT_DETAIL)?.reportOpenFailure(OpenFailureReason.NOT_PURCHASED)
            ToastUtil.show(R.string.trial_not_supported_toast)
            return
        }
        val download = SdkInitializer.core().library.findDownload(resourceId, LicenseType.TRIAL)
        val scope = detailScope
        // Both a COMPLETE status and an existing file are required; a stale record goes on to
        // download again.
        if (download != null && download.downloadStatus == DownloadState.COMPLETE && File(download.getLocalFilePath()).exists()) {
            scope.launch(AppDispatchers.background) { trialRead(download, entity) }
            return
        }
        if (!NetworkUtils.isConnected()) {
            Logger.warn(
                "BookDetailActivity",
                "[TRIAL] \u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u653e\u5f03\u8bd5\u8bfb\u4e0b\u8f7d: resourceId=" + resourceId
            )
            PresentationLauncher.createSessionWithDefaults(bookId, null, true, ProductPageSource.PRODUCT_DETAIL)?.reportOpenFailure(OpenFailureReason.NO_NETWORK)
            ToastUtil.show(R.string.no_network_connect)
            return
        }
        // Set before the coroutine starts so taps during the download are ignored.
        pendingTrialEntity = entity
        // The download session is taken on the calling thread before the work moves to the
        // background dispatcher.
        val session = DownloadManager.currentSession()
        scope.launch(AppDispatchers.background) { downloadTrial(entity, session) }
    }

    /**
     * Opens the downloaded trial copy of [entity] in the reader, on the main thread, behind the shelf's
     * trial licence check. A trial whose file record or shelf item is gone reports NOT_DOWNLOADED instead.
     */
    suspend fun trialRead(download: app.resource.ResourceDownloadInfo, entity: Book) {
        // These lookups run on the caller's background dispatcher; only the UI work below moves to
        // the main thread.
        val fileId = download.fileId
        val task = if (fileId.isNullOrEmpty()) null else SdkInitializer.core().library.findFile(fileId)
        // The file on disk: the record's directory and file name (the task's filePath is the name alone).
        val filePath = download.getLocalFilePath()
        val item = SdkInitializer.core().shelf.findBookItem(entity.resourceId)
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            // Cleared before the checks, so even a failed open lets the user request the trial
            // again.
            pendingTrialEntity = null
            dismissTrialDownloadingDialog(false)
            if (task == null || filePath.isEmpty() || item == null) {
                PresentationLauncher.createSessionWithDefaults(entity.resourceId, null, true, ProductPageSource.PRODUCT_DETAIL)?.reportOpenFailure(OpenFailureReason.NOT_DOWNLOADED)
                ToastUtil.show(R.string.can_not_open_exit_again)
                return@withContext
            }
            // The task's description serves as the reader's file id, and the presentation session
            // is keyed by that description and the task's url.
            app.shelf.ShelfBookOpener().openTrialBook(
                this@BookDetailActivity, item, filePath, task.description,
                PresentationLauncher.createSessionWithDefaults(task.description, task.url, true, ProductPageSource.PRODUCT_DETAIL)
            )
        }
    }

    /**
     * Downloads the trial copy of [entity] for [session]'s account while the trial dialog shows;
     * the download listener opens it once complete. Nothing is downloaded when the account's
     * licence session is not ready or the account holds no trial file record for the book.
     */
    suspend fun downloadTrial(entity: Book, session: DownloadSession3) {
        // If the account check fails, no file id is looked up and the flow ends with the
        // data-error toast.
        val ready = session.verifyAccount()
        var fileId = if (ready) {
            session.fetchWithSession { it.findResource(entity.resourceId, LicenseType.TRIAL) }?.fileId
        } else {
            null
        }
        // A book not on the shelf is added first (the note screen's reading of such a book goes through this path), and
        // the shelf's trial books get their files through the resource sync that the shelf tab runs.
        if (ready && fileId.isNullOrEmpty() && !SdkInitializer.requireSdk().shelf.contains(entity.resourceId)) {
            try {
                SdkInitializer.requireSdk().shelf.addBook(entity.resourceId)
                app.shelf.StartupCoroutine(1).run()
                fileId = session.fetchWithSession { it.findResource(entity.resourceId, LicenseType.TRIAL) }?.fileId
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger.warn("BookDetailActivity", "[TRIAL] add to shelf failed: resourceId=" + entity.resourceId + " msg=" + e.message)
            }
        }
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            // Reached with no file id after both lookups, so the trial request is dropped and the
            // user can try again.
            if (fileId.isNullOrEmpty()) {
                pendingTrialEntity = null
                ToastUtil.show(R.string.data_exception_prompt)
                return@withContext
            }
            // Uses the stored task for the file id, or a new task carrying it, in the same way as
            // the full download.
            trialTask = SdkInitializer.core().library.findFile(fileId) ?: DownloadTask().apply { description = fileId }
            // The dialog's close button: the dialog closes, which pauses the trial's download.
            val dialog = TrialDownloadingDialog(this@BookDetailActivity, downloadEngine, fileId) {
                pendingTrialEntity = null
                trialTask = null
                dismissTrialDownloadingDialog(true)
            }
            // Stored so trialRead and onDestroy can close this dialog through
            // dismissTrialDownloadingDialog.
            trialDownloadingDialog = dialog
            dialog.show()
            // The download starts only after the dialog is showing. pendingTrialEntity stays set
            // until the trial opens or the dialog is closed.
            downloadEngine.download(fileId, true)
        }
    }

    /**
     * Points the buy button at the bundle purchase. The button is disabled unless the product is
     * purchased, and the original price is shown as the label followed by the formatted price in
     * the entity's currency.
     */
    fun showSuitBuyState(entity: Book) {
        buyButton.visibility = View.VISIBLE
        statusTextView.visibility = View.VISIBLE
        buyButton.setText(R.string.go_to_suit_buy)
        if (entity.purchased != PurchaseStatus.PURCHASED.value) {
            buyButton.isEnabled = false
        }
        val label = AppUtils.string(R.string.original_price)
        val currency = entity.currency
        priceBeforeTextView.text = label + FormatUtils.formatPrice(entity.originalPrice, currency)
    }

    /**
     * Hides the buy area and shows the error panel. No network always wins over message, and an
     * empty message falls back to the no-detail text.
     */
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

    /**
     * Shows the one-time trial tooltip above the trial button. It runs only while the activity is
     * alive, the button is visible, the tooltip has not been dismissed by tapping it before, and
     * no tooltip window is showing.
     */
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
                            // The colours that popup_trial_feature_tooltip_layout gives these two views
                            // (shape_black_conner_5dp and color_dark_1E1E1E), here with rounder corners.
                            messageBackground.setColor(Color.parseColor("#CC1E1E1E"))
                            messageView.background = messageBackground
                            val arrowView = contentView.findViewById<View>(R.id.trial_detail_tooltip_arrow_View)
                            val arrowBackground = GradientDrawable()
                            arrowBackground.cornerRadius = AppUtils.dp(1).toFloat()
                            arrowBackground.setColor(Color.parseColor("#1E1E1E"))
                            arrowView.background = arrowBackground
                            contentView.findViewById<TextView>(R.id.trial_detail_tooltip_message_TextView)
                            // Tapping the tooltip dismisses it and records it as shown, so it
                            // never appears again.
                            contentView.setOnClickListener { dismissTrialTooltip(true) }
                            // Measured with unspecified specs so its natural size is known before
                            // it is positioned.
                            contentView.measure(
                                View.MeasureSpec.makeMeasureSpec(0, 0),
                                View.MeasureSpec.makeMeasureSpec(0, 0)
                            )
                            // A wrap-content window that does not take focus. Touches outside it
                            // are not dismiss taps, while the tooltip itself stays tappable.
                            val popup = PopupWindow(contentView, -2, -2, false)
                            popup.isOutsideTouchable = false
                            popup.isTouchable = true
                            popup.isClippingEnabled = false
                            // A transparent background, so only the rounded message and arrow
                            // views are visible.
                            popup.setBackgroundDrawable(ColorDrawable(0))
                            popup.elevation = AppUtils.dp(8).toFloat()
                            // Clears the field on every dismissal, so the isShowing check above
                            // sees no window next time.
                            popup.setOnDismissListener { tooltipWindow = null }
                            tooltipWindow = popup
                            // Centre the tooltip horizontally above the trial button
                            val offsetX = (anchor.width - contentView.measuredWidth) / 2
                            val height = anchor.height
                            val totalHeight = contentView.measuredHeight + height
                            // showAsDropDown positions below the anchor, so the negative y lifts
                            // the tooltip above it with a 10 dp gap. For example, a 120 px button,
                            // an 80 px tooltip and a 10 dp of 30 px give -230.
                            popup.showAsDropDown(anchor, offsetX, -(AppUtils.dp(10) + totalHeight), 8388611)
                            // The tooltip hides itself after 4 seconds if it is not tapped first.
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

    /**
     * A pull refresh reloads the detail, and a button still in the download state (type 1) also
     * retries the download.
     */
    override fun onRefresh(layout: RefreshLayout) {
        loadDetail(null)
        val currentType = buyButton.currentType
        if (currentType == 1) {
            startFullDownload()
        }
    }

    /**
     * Handles taps on the favourite entry, the buy button and the back-to-home button. The buy
     * button's action depends on the type recorded by bindDetail.
     */
    override fun onClick(v: View?) {
        if (v == favoriteLayout) {
            if (!NetworkUtils.isConnected()) {
                val message = getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
                builder.title = ""
                builder.message = message
                builder.cancelable = false
                val dialog = DialogFactory.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                DialogFactory.show(builder)
                return
            }
            if (!SdkInitializer.core().account.session.isLoggedIn()) {
                SSOLoginActivity.startLogin(this)
                return
            }
            val selected = favoriteLayout.isSelected
            // Toggles the favourite from its current selection, in a fresh main scope instead of
            // detailScope.
            MainScope().launch(AppDispatchers.main, block = BookActionCoroutine(selected, this))
            return
        }
        if (v == buyButton) {
            // Offline: a buy tap (type 0) is tracked as OFFLINE and a read tap (type 2) reports
            // NO_NETWORK, then any type shows the no-network dialog.
            if (!NetworkUtils.isConnected()) {
                val currentType = buyButton.currentType
                if (currentType == 0) {
                    SharedDispatchHolder.dispatchFactory.trackCheckoutAction(ProductScreen.PAY, ItemState.OFFLINE, BookDetailAction(this, 4))
                }
                if (buyButton.currentType == 2) {
                    PresentationLauncher.createSessionWithDefaults(
                        detailEntity.resourceId, null, false, ProductPageSource.PRODUCT_DETAIL
                    )?.reportOpenFailure(OpenFailureReason.NO_NETWORK)
                }
                val message = getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(this)
                builder.title = ""
                builder.message = message
                builder.cancelable = false
                val dialog = DialogFactory.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                DialogFactory.show(builder)
                return
            }
            val currentType = buyButton.currentType
            if (currentType == 0) {
                if (!SdkInitializer.core().account.session.isLoggedIn()) {
                    // Signed-out buyers are tracked as LOGIN_REQUIRED and sent to login; the
                    // purchase is not resumed automatically afterwards.
                    SharedDispatchHolder.dispatchFactory.trackCheckoutAction(ProductScreen.PAY, ItemState.LOGIN_REQUIRED, BookDetailAction(this, 4))
                    SSOLoginActivity.startLogin(this)
                    return
                }
                val job = paymentJob
                if (job == null || !job.isActive) {
                    val dialog = payDialog
                    if (dialog == null || !dialog.isShowing) {
                        SharedDispatchHolder.dispatchFactory.trackCheckoutAction(ProductScreen.PAY, ItemState.SUBMITTED, BookDetailAction(this, 4))
                        val entity = detailEntity
                        val entityProductId = entity.productId
                        val resourceId = entity.resourceId
                        // The purchase source comes from the "extra_purchase_source" intent extra
                        // after normalisation, and it goes into both the analytics context and the
                        // click event.
                        val source = BookPaths.normalizePurchaseSource(intent.getStringExtra("extra_purchase_source"))
                        val analyticsContext = PurchaseAnalyticsContext(entityProductId, resourceId, source)
                        val clickedEntity = detailEntity
                        val clickedProductId = clickedEntity.productId
                        Analytics.logEvent(
                            "V1_Product_Click_Buy",
                            *BookPaths.buildProductParams(clickedEntity.resourceId, clickedProductId, source)
                        )
                        // Coupon ids go to the purchase only when the product lists coupons; an
                        // empty or missing list sends null.
                        val discounts = detailEntity.couponsList
                        val discountIds: ArrayList<Long>?
                        if (discounts != null && !discounts.isEmpty()) {
                            discountIds = ArrayList()
                            for (item in detailEntity.couponsList!!) {
                                discountIds.add(item.couponId)
                            }
                        } else {
                            discountIds = null
                        }
                        // Promotion activity ids are collected in the same way, with null for an
                        // empty or missing list.
                        val promotions = detailEntity.activitiesList
                        val promotionIds: ArrayList<Long>?
                        if (promotions != null && !promotions.isEmpty()) {
                            promotionIds = ArrayList()
                            for (item in detailEntity.activitiesList!!) {
                                promotionIds.add(item.activityId)
                            }
                        } else {
                            promotionIds = null
                        }
                        val owner = SdkInitializer.core().account.currentOwner()
                        // The purchase runs for the current owner. Its job is kept so a second tap
                        // cannot start another purchase while it is active.
                        paymentJob = orderPaymentHelper.purchase(
                            detailEntity, discountIds, promotionIds, analyticsContext,
                            ReaderLambda2(this, owner, analyticsContext, 12), owner
                        )
                        return
                    }
                }
            } else {
                if (currentType == 2) {
                    // As in startFullDownload, the task is looked up from the full-licence record,
                    // but no new task is built, so a missing stored file leaves it null.
                    if (downloadTask == null) {
                        val download = SdkInitializer.core().library.findDownload(detailEntity.resourceId, LicenseType.FULL)
                        val fileId = download?.fileId
                        if (fileId != null && fileId.length != 0) {
                            downloadTask = SdkInitializer.core().library.findFile(fileId)
                        }
                    }
                    val task = downloadTask
                    if (task != null) {
                        val filePath = task.getDisplayName()
                        val url = downloadTask!!.url
                        val fileId = downloadTask!!.description
                        val sessionFileId = downloadTask!!.description
                        // The reader gets the task's display name as the file path and its
                        // description as the file id, with a session keyed by that description and
                        // url.
                        ReadiumReaderActivity.openReader(
                            this, filePath, fileId, detailEntity.resourceId,
                            PresentationLauncher.createSessionWithDefaults(
                                sessionFileId, downloadTask!!.url, false, ProductPageSource.PRODUCT_DETAIL
                            )
                        )
                        return
                    }
                    // With no task, the read tap reports NOT_DOWNLOADED and shows the cannot-open
                    // toast.
                    PresentationLauncher.createSessionWithDefaults(
                        detailEntity.resourceId, null, false, ProductPageSource.PRODUCT_DETAIL
                    )?.reportOpenFailure(OpenFailureReason.NOT_DOWNLOADED)
                    ToastUtil.show(R.string.can_not_open_exit_again)
                    return
                }
                if (currentType == 1) {
                    // Downloads are refused while a sync is running. Otherwise downloadRequested
                    // lets startFullDownload show its no-network dialog if no file id is found.
                    if (SyncState.hasActiveTasks()) {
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

    /**
     * Finds the views, builds the coupon adapter, the payment helper, the loading dialog and the
     * download engine, and reads the "ProductId" and linked-product extras. The buy button's
     * listener is set later in bindDetail. Loading starts from onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A redirected start sets no layout and no fields, and onDestroy checks the same condition
        // before touching them.
        if (redirectIfRestricted()) {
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
        val dialogBuilder = com.bumptech.glide.e_2.loadingDialogOptions(this)
        dialogBuilder.b = false
        loadingDialog = LoadingDialog(dialogBuilder)
        downloadEngine = DownloadManager(this)
        productId = intent.getLongExtra("ProductId", 0L)
        val id = productId
        // Binds the title bar's share button for this product id under the
        // "screen.product_details.share" key.
        ShareUtils.bindShareButton(topTitleLayout, this, BookDetailAction(this, 0), id, "screen.product_details.share")
        fromLinkedProduct = intent.getBooleanExtra("extra_from_linked_product", false)
        goBackButton.setOnClickListener(this)
        favoriteLayout.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
    }

    override fun onDestroy() {
        // A redirected activity never set its lateinit views or engine, so only the base teardown
        // runs.
        if (redirected) {
            super.onDestroy()
            return
        }
        // Drops everything still posted on the main handler, then closes the pay dialog, trial
        // state, tooltip, loading dialog and trial dialog.
        mainHandler.removeCallbacksAndMessages(null)
        payDialog?.dismiss()
        payDialog = null
        pendingTrialEntity = null
        trialTask = null
        dismissTrialTooltip(false)
        // runCatching keeps a failing dismissal of the loading dialog from breaking the teardown.
        runCatching {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
        dismissTrialDownloadingDialog(false)
        super.onDestroy()
        val engine = downloadEngine
        val listener = engine.listener
        // The listener is removed from the download service's binder only while the service is
        // connected; the engine's own listener is cleared either way.
        if (listener != null && engine.serviceConnected) {
            engine.requireBinder().removeDownloadListener(listener)
        }
        downloadEngine.setListener(null)
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onRefreshAfterPayEvent(event: PurchaseNotifier) {
        if (event.isEligible()) {
            event.notifyPurchase()
            val snapshot = event.purchase
            // Only refresh when the paid order covers this product or its resource
            if (!snapshot.validProductIds.contains(productId)) {
                // detailEntity may still be unset when the event arrives; in that case only a
                // product id match leads to a reload.
                if (!this::detailEntity.isInitialized || !snapshot.validResourceIds.contains(detailEntity.resourceId)) {
                    return
                }
            }
            if (isPackage) {
                Analytics.logEvent("V1_Product_Package_Pay_Success", "OrderId", event.orderId)
            }
            // Zeroing the time means the next onResume is not throttled.
            lastRefreshTime = 0L
            // The payment's snapshot differs from the current request's snapshot, so loadDetail
            // starts a fresh load for the snapshot's owner.
            loadDetail(snapshot)
        }
    }

    /**
     * Reloads on every resume while online, except after the first load when the last refresh was
     * less than 3 seconds ago. For example, a resume 2 s after lastRefreshTime is skipped and one
     * 5 s after it reloads.
     */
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
            // Looks up both a local order and the shelf item's ownership, and either one is
            // enough.
            val localOrder = SdkInitializer.core().library.findPurchase(resourceId)
            val orderId = localOrder?.orderId
            val purchaseState = SdkInitializer.core().library.findShelfItem(resourceId)
            val status = purchaseState?.ownershipType
            // A missing order id counts as 0, so only a positive id counts as an order; an order
            // id of 0 alone gives no access.
            val hasOrder = (orderId ?: 0L) > 0L
            // Only the exact ownership string "purchased" grants access through the shelf item.
            val purchased = status == "purchased"
            return hasOrder || purchased
        }
    }
}
