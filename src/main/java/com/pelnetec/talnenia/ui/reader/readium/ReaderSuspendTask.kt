package com.pelnetec.talnenia.ui.reader.readium

import analytics.ClickOrigin
import analytics.FailureReason
import checkout.OrderPayload
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import connectivity.NetworkMonitor
import dialogs.DialogHelper
import downloadtasks.FileIdLookupBlock
import gestures.DragEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import v9.Logger2 as Logger
import order.BuyerSnapshot
import order.OrderCache
import order.PendingOrder
import androidx.datastore.preferences.core.MutablePreferences
import pricing.PriceCalculator
import readerui.ReaderListener
import sdk.ErrorHandler
import sdk.SdkProvider
import shelfclick.ClickAction
import shelfclick.ClickDecision
import shelfclick.ShelfClickHandler
import app.shelf.ShelfItemViewHolder
import shelfmodel.ShelfResource
import app.datastore.DataStoreHolder
import tasks.ParallelBlock
import androidx.datastore.preferences.core.edit

/**
 * Suspend block that runs one of several reader, shelf, store and UI tasks, chosen by [variant].
 * [primary] and [secondary] are the task's inputs; the invocation argument is the receiving scope.
 */
class ReaderSuspendTask(
    private val variant: Int,
    private val primary: Any?,
    private val secondary: Any?,
) : suspend (Any) -> Any? {

    /**
     * Leaves primary null, so this suits only variants that read nothing but secondary.
     */
    constructor(secondary: Any?, variant: Int) : this(variant, null, secondary)

    /**
     * Variants 8, 9 and 16 need the invocation argument to be a CoroutineScope and variant 20
     * needs a PointerScope; the others ignore it. Any variant outside 0..28 runs confirmOrder.
     */
    override suspend fun invoke(scope: Any): Any? = when (variant) {
        8 -> receiveDragEvent(scope as CoroutineScope)
        18 -> handleShelfClick()
        26 -> editPreferences()
        else -> confirmOrder()
    }

    private suspend fun receiveDragEvent(scope: CoroutineScope): Any? {
        // The helper job lives only as long as this receive. The finally block cancels it whether
        // receive returns, throws, or is cancelled.
        val job = scope.launch(block = ParallelBlock(2, 6, null))
        try {
            return (secondary as ReceiveChannel<*>).receive() as DragEvent
        } finally {
            job.cancel()
        }
    }

    private suspend fun handleShelfClick(): Any? {
        val holder = secondary as ShelfItemViewHolder
        val resource = primary as ShelfResource
        val decision = ShelfClickHandler.resolveAction(resource) as ClickDecision
        val tracker = ShelfClickHandler.createTracker(resource, decision, ClickOrigin.SHELF)
        val action = decision.action
        val itemView = holder.itemView
        val downloadHelper = holder.downloadHelper
        val context = itemView.context
        // When the handler intercepts the click, nothing else happens.
        if (ShelfClickHandler.interceptClick(context, resource.resourceId, action, tracker)) {
            return Unit
        }
        if (action == ClickAction.DOWNLOAD) {
            // Offline: the tracker records the failure and a non-cancelable dialog is shown. No
            // download is started.
            if (!NetworkMonitor.isConnected()) {
                tracker?.fail(FailureReason.NO_NETWORK)
                val helperContext = downloadHelper.context
                val message = helperContext.getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(helperContext)
                builder.title = "\u63d0\u793a"
                builder.message = message
                builder.cancelable = false
                val dialog = DialogHelper.create(builder)
                builder.clickListener = ReaderListener(3, dialog)
                DialogHelper.show(builder)
                return Unit
            }
            val kind = decision.kind
            val resourceId = resource.resourceId
            // Local file info takes precedence over what the resource carries, and it is written
            // back onto the resource.
            val fileInfo = SdkProvider.core().findLocalFile(resourceId, kind) ?: resource.fileInfo
            resource.fileInfo = fileInfo
            // Shared with the lookup block, which fills in the file id when none is stored locally.
            val fileIdRef = Ref.ObjectRef<String?>()
            val fileId = fileInfo.fileId
            fileIdRef.element = fileId
            val shownFileId = fileId ?: "null"
            val status = fileInfo.downloadStatus
            Logger.d(
                "ShelfItemViewHolder",
                "[shelf.click.download] resourceId=" + resourceId + " kind=" + kind + " localFileId=" + shownFileId +
                    " dlStatus=" + status,
            )
            val localFileId = fileIdRef.element
            // An empty file id counts as missing and triggers the lookup.
            if (localFileId != null && localFileId.length != 0) {
                Logger.d(
                    "ShelfItemViewHolder",
                    "[shelf.click.download] resourceId=" + resourceId + " \u4f7f\u7528\u672c\u5730fileId=" +
                        fileIdRef.element + "\uff0c\u76f4\u63a5\u4e0b\u8f7d",
                )
                downloadHelper.startDownload(fileIdRef.element!!, true)
            } else {
                // A fresh MainScope is not tied to the holder, so this code never cancels the
                // lookup, even if the view is recycled.
                MainScope().launch(
                    ErrorHandler.context,
                    block = FileIdLookupBlock(kind, holder, resource, resourceId, fileIdRef, null, 5),
                )
            }
            return Unit
        }
        val clickContext = holder.itemView.context
        ShelfClickHandler.openResource(
            clickContext,
            primary as ShelfResource,
            decision.isLocal,
            decision.filePath,
            decision.fileFormat,
            tracker,
        )
        return Unit
    }

    private suspend fun editPreferences(): Any? {
        val storage = primary as DataStoreHolder
        val editing = storage.threadLocalCache
        // A nested edit() on the same storage is rejected before touching the store. The finally
        // block resets the flag even when the update throws.
        if (editing.get() == true) {
            throw IllegalStateException("Don't call JavaDataStorage.edit() from within an existing edit() callback.\nThis causes deadlocks, and is generally indicative of a code smell.\nInstead, either pass around the initial `MutablePreferences` instance, or don't do everything in a single callback. ")
        }
        editing.set(true)
        try {
            val block = secondary as (MutablePreferences) -> Unit
            return storage.store.edit { preferences -> block(preferences) }
        } finally {
            editing.set(false)
        }
    }

    private suspend fun confirmOrder(): Any? {
        val activity = primary as OrderConfirmActivity
        val pending = secondary as PendingOrder
        val accountRepository = SdkProvider.api().accountRepository
        // The account is refreshed before the current user is read, so the buyer snapshot reflects
        // it.
        accountRepository.refresh(accountRepository.currentToken())
        val user = SdkProvider.api().accountRepository.currentUser()
        val wallet = SdkProvider.api().bookRepository.findWallet(user)
        // With no wallet there is no summary and no snapshot, so the activity finishes.
        val summary = if (wallet != null) {
            PriceCalculator.calculate(wallet, SdkProvider.config().currency, null)
        } else {
            null
        }
        var snapshot: BuyerSnapshot? = null
        if (summary != null) {
            snapshot = BuyerSnapshot(user.userId, summary.account.currencyCode, user.userName, OrderConfirmActivity.PAYMENT_SOURCE)
        }
        if (snapshot != null) {
            // Resume only the order that is still cached and was started by the same signed-in user.
            if ((activity.orderCache.value as OrderCache).get(pending.key) == pending) {
                val expected = pending.buyer
                val userId = expected.userId
                // Requires a non-blank, non-"Anonymous" user id equal to the snapshot's. It also
                // needs either a different currency, or a matching version and channel.
                if (!userId.isBlank() && userId != "Anonymous" && userId == snapshot.userId &&
                    (expected.currency != snapshot.currency ||
                        expected.version == snapshot.version && expected.channel == snapshot.channel)
                ) {
                    val order = OrderPayload(user, summary, pending.products as Collection<*>, pending.discounts as Collection<*>)
                    activity.getPaymentHelper().startPayment(pending.orderType, order, pending.key, true)
                    activity.showPaymentPage()
                    return Unit
                }
            }
        }
        // Reached whenever any check fails; the order screen is closed without starting payment.
        activity.finish()
        return Unit
    }
}
