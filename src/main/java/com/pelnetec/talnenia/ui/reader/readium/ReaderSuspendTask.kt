package com.pelnetec.talnenia.ui.reader.readium

import app.alipay.PurchaseSnapshot
import app.store.GrantRecord
import app.store.Identity
import app.store.PendingWebPurchaseStore
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import drm.DrmCrypto
import androidx.datastore.preferences.core.MutablePreferences
import app.datastore.DataStoreHolder
import androidx.datastore.preferences.core.edit
import app.analytics.OpenFailureReason
import app.analytics.ProductPageSource
import app.shelf.BookAction
import app.shelf.ShelfBookOpener
import app.shelf.ShelfItemViewHolder
import app.util.NetworkUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import dialogs.DialogHelper
import v9.Logger2 as Logger

/**
 * Suspend block that runs one of several reader, shelf, store and UI tasks, chosen by [variant].
 * [primary] and [secondary] are the task's inputs; the invocation argument is the receiving scope.
 */
class ReaderSuspendTask(
    private val variant: Int,
    private val primary: Any?,
    private val secondary: Any?,
) : suspend (Any) -> Any? {

    /** Chinese display mode stored by [saveChineseMode]. */
    private var mode: Int = 0
    /**
     * Always builds variant 6; mode is kept in a field because the main constructor has no slot
     * for it.
     */
    constructor(activity: ReadiumReaderActivity, mode: Int) : this(6, null, activity) {
        this.mode = mode
    }

    /**
     * Variants 8, 9 and 16 need the invocation argument to be a CoroutineScope and variant 20
     * needs a PointerScope; the others ignore it. Any variant outside 0..28 runs confirmOrder.
     */
    override suspend fun invoke(scope: Any): Any? = when (variant) {
        // Variant 8 (and the (secondary, variant) constructor): ReaderSuspendTaskPending.kt.
        6 -> saveChineseMode()
        18 -> handleShelfClick()
        26 -> editPreferences()
        else -> confirmOrder()
    }

    /**
     * Not suspending. It returns the Result from runCatching, so a failure from requireSdk()
     * is captured instead of thrown. Errors from the write are reported and not rethrown.
     */
    private fun saveChineseMode(): Any {
        val activity = secondary as ReadiumReaderActivity
        val mode = this.mode
        return runCatching {
            val core = SdkInitializer.requireSdk().core
            val resourceId = activity.resourceId
            try {
                val database = core.dbCache.currentUserDb()
                // With no open database the mode is silently not saved.
                if (database != null) {
                    val now = System.currentTimeMillis()
                    val queries = database.dao
                    // REPLACE INTO inserts or overwrites the row for this resourceId, so saving
                    // twice keeps one row with the newer mode and time.
                    queries.driver.execute(
                        342176248,
                        "REPLACE INTO BookChineseMode(resourceId, mode, lastUpdateTime)\nVALUES(?, ?, ?)",
                    ) { bindString(1, resourceId); bindLong(2, mode.toLong()); bindLong(3, now) }
                    // Listeners are notified only after the write, so any re-query sees the new
                    // row.
                    queries.notifyQueries(342176248) { queries.getBookChineseModeQueries }
                }
            } catch (e: Throwable) {
                ErrorReporter2.report(e)
            }
        }
    }

    /** A shelf row was tapped: [primary] is its book, [secondary] its holder. */
    private suspend fun handleShelfClick(): Any? {
        val holder = secondary as ShelfItemViewHolder
        val resource = primary as ShelfBookItemEntity
        val opener = ShelfBookOpener()
        val decision = opener.resolveBook(resource)
        val tracker = ShelfBookOpener.createOpenCallback(resource, decision, ProductPageSource.SHELF)
        val action = decision.action
        val itemView = holder.itemView
        val downloadHelper = holder.downloadEngine
        val context = itemView.context
        // When the handler intercepts the click, nothing else happens.
        if (ShelfBookOpener.handleAction(context, resource.resourceId, action, tracker)) {
            return Unit
        }
        if (action == BookAction.DOWNLOAD) {
            // Offline: the tracker records the failure and a non-cancelable dialog is shown. No
            // download is started.
            if (!NetworkUtils.isConnected()) {
                tracker?.reportOpenFailure(OpenFailureReason.NO_NETWORK)
                val message = context.getString(R.string.no_network_connect)
                val builder = com.bumptech.glide.d_2.createDefaultOptions(context)
                builder.title = "\u63d0\u793a"
                builder.message = message
                builder.cancelable = false
                val dialog = DialogHelper.create(builder)
                builder.onConfirm = { dialog.dismiss() }
                DialogHelper.show(builder)
                return Unit
            }
            val kind = decision.fileKind
            val resourceId = resource.resourceId
            // resolveBook has already written the local file info of this kind onto the resource.
            val fileInfo = resource.resourceDownloadInfo
            val fileId = fileInfo.fileId
            val shownFileId = fileId ?: "null"
            val status = fileInfo.downloadStatus
            Logger.d(
                "ShelfItemViewHolder",
                "[shelf.click.download] resourceId=" + resourceId + " kind=" + kind + " localFileId=" + shownFileId +
                    " dlStatus=" + status,
            )
            // An empty file id counts as missing and triggers the lookup.
            if (fileId != null && fileId.length != 0) {
                Logger.d(
                    "ShelfItemViewHolder",
                    "[shelf.click.download] resourceId=" + resourceId + " \u4f7f\u7528\u672c\u5730fileId=" +
                        fileId + "\uff0c\u76f4\u63a5\u4e0b\u8f7d",
                )
                downloadHelper.download(fileId, true)
            } else {
                // No file id stored: the holder fetches the download plan and starts it.
                holder.prepareShelfResource(resource, true)
            }
            return Unit
        }
        opener.openReader(
            context,
            resource,
            decision.hasPurchasedAccess,
            decision.filePath,
            decision.fileId,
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
        val pending = secondary as GrantRecord
        val owner = activity.checkoutOwner
        // The live credentials are read for the screen's owner, as the WeChat guide reads them.
        val credentials = SdkInitializer.requireSdk().userRepository.bindShelf(owner)?.let { downloads ->
            DownloadManager.currentSession().accessToken?.let { gate -> DrmCrypto.loadEpochRecord(downloads, gate, null) }
        }
        // With no credentials there is no snapshot, so the activity finishes.
        if (credentials != null) {
            val snapshot = PurchaseSnapshot(owner, credentials, pending.productIds, pending.resourceIds)
            val identity = Identity(owner.generation, credentials.resourceRef?.version ?: 0L, owner.userId, OrderConfirmActivity.PROCESS_TOKEN)
            // Resume only the record that is still stored and was started by the same signed-in user.
            val store = activity.webPurchaseRepository.value as PendingWebPurchaseStore
            if (store.findPending(pending.id) == pending) {
                val userId = pending.owner.userId
                // Requires a non-blank, non-"Anonymous" user id, and the same generation, DRM
                // epoch and process as the live owner.
                if (!userId.isBlank() && userId != "Anonymous" && pending.owner == identity && snapshot.isCurrent) {
                    activity.getWebPurchaseState().startPurchase(pending.kind, snapshot, pending.id, false)
                    activity.resumeWebPurchase()
                    return Unit
                }
            }
        }
        // Reached whenever any check fails; the order screen is closed without starting payment.
        activity.finish()
        return Unit
    }
}
