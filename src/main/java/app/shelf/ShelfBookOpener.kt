/*
 * Works out what a tap on a shelf book should do and then does it. resolveBook reads the shelf
 * entry, the purchase and the download record, and combines them with live download status into a
 * Resolution. openBook passes that resolution's action to handleAction, which shows a message for
 * blocked states. A DOWNLOAD action shows a throttled toast, and OPEN goes on to openReader, which
 * chooses between the full and trial launches. The companion's status functions combine three
 * sources: the in-memory preparation flag, DownloadService tasks owned by the current account, and
 * the persisted ResourceDownloadInfo fields.
 */
package app.shelf

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.alipay.toDownloadState
import app.analytics.OpenFailureReason
import app.analytics.PresentationLauncher
import app.analytics.ProductPageSource
import app.analytics.ReaderOpenTracker
import app.css.parse.currentApp
import app.tts4.SdkInitializer
import v9.Logger2
import com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.shelf2.DownloadState
import app.shelf2.DownloadState2
import app.shelf2.LicenseScope
import app.sync.ShelfAction
import analytics.Analytics
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadKey
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.tools.download.PrepareState
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda
import entity.store.serializers.LicenseType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.toast.ToastUtils

/**
 * 书架书籍打开功能封装。
 */
class ShelfBookOpener {

    /** Names of the store's top-level categories by id, for grouping the shelf's category tab. */
    fun categoryNames(): Map<Long, String> =
        SdkInitializer.requireSdk().categoryStore.allCategories().associate { it.id to (it.title ?: "") }

    /**
     * Stateless helpers; their only shared state lives in DownloadManager, DownloadService and the
     * resource objects passed in.
     */
    companion object {
        /**
         * 获取书籍下载状态，依次检查：
         * 1. 准备阶段的内存状态
         * 2. DownloadService 中属于当前会话的任务
         * 3. 都没有时返回 null
         */
        fun getBookStatus(resourceId: String?): DownloadState2? {
            // A null or empty id can match nothing, so it yields "no live status" rather than
            // throwing.
            if (resourceId.isNullOrEmpty()) return null
            // The account of the current session; tasks queued under any other account are ignored
            // below.
            val sessionId = DownloadManager.currentSession().accountId
            // A running preparation of this file takes priority over any service task.
            val preparation = PrepareState.PREPARING.takeIf { DownloadManager.preparationUpdateAction.isPreparing(resourceId) }
            // preparation is only ever PREPARING or null here, because takeIf yields the receiver
            // or nothing.
            if (preparation != null) {
                return when (preparation) {
                    PrepareState.PREPARING -> DownloadState2(DownloadState.PREPARING, null)
                    PrepareState.ERROR -> DownloadState2(DownloadState.ERROR, null)
                }
            }
            val service = DownloadService.instance
            // An active task keyed by id is looked up first, and then the pending queue is
            // searched by the entity's fileId.
            val snapshot = if (service != null) {
                val task = service.activeTasks[resourceId]
                    ?: service.pendingQueue.firstOrNull { it.entity.fileId == resourceId }
                // A snapshot is used only when the task's owning account equals the session
                // account.
                if (task != null && service.accountIds[task.entity] == sessionId) {
                    service.snapshots[task.entity]
                } else {
                    null
                }
            } else {
                null
            }
            // The snapshot's byte counts feed the converted state, with the active flag forced to
            // true.
            if (snapshot != null) {
                return snapshot.status.toDownloadState(
                    false, false, false, snapshot.downloadedBytes, snapshot.totalBytes, true
                )
            }
            // Null tells callers such as resolveStatus to fall back to the stored record.
            return null
        }

        /**
         * 合并所有状态源
         */
        fun resolveStatus(resource: ResourceDownloadInfo): DownloadState2 {
            // Live status from preparation or a session-owned task overrides everything stored on
            // the resource.
            val status = getBookStatus(resource.fileId)
            if (status != null) return status

            val sessionId = DownloadManager.currentSession().accountId
            val preparation = PrepareState.PREPARING.takeIf { DownloadManager.preparationUpdateAction.isPreparing(resource.fileId ?: "") }
            val savedPath = resource.actualFilePath
            val fallbackPath = resource.tempFilePath
            val currentState = resource.downloadStatus
            val fileId = resource.fileId ?: ""
            val service = DownloadService.instance
            // This can still be true when a session task exists without a snapshot, since
            // getBookStatus returned null only for lack of a snapshot.
            val isActiveDownload = if (service == null) {
                false
            } else {
                val task = service.activeTasks[fileId]
                    ?: service.pendingQueue.firstOrNull { it.entity.fileId == fileId }
                task != null && service.accountIds[task.entity] == sessionId
            }
            // Downloaded requires a non-empty saved path that names a regular file. Progress is
            // the temp file's length, or 0 when no such file exists.
            return currentState.toDownloadState(
                preparation == PrepareState.PREPARING,
                preparation == PrepareState.ERROR,
                savedPath.isNotEmpty() && File(savedPath).isFile,
                File(fallbackPath).takeIf { file -> file.isFile }?.length() ?: 0L,
                resource.fileSize,
                isActiveDownload
            )
        }

        /**
         * Returns true when the action was fully handled by a message and the caller must stop.
         * Returns false for DOWNLOAD and OPEN, which the caller handles itself.
         */
        fun handleAction(
            context: Context,
            resourceId: String,
            action: BookAction,
            tracker: ReaderOpenTracker?
        ): Boolean {
            val failure = when (action) {
                BookAction.SHOW_DOWNLOADING -> OpenFailureReason.NOT_DOWNLOADED
                BookAction.SHOW_DELISTED -> OpenFailureReason.OFFLINE
                BookAction.SHOW_TRIAL_NOT_SUPPORTED -> OpenFailureReason.NOT_PURCHASED
                BookAction.DOWNLOAD, BookAction.OPEN -> null
            }
            // The failure is reported before any UI is shown, so the tracker records it even if
            // the toast or dialog is never seen.
            if (failure != null) tracker?.reportOpenFailure(failure)
            return when (action) {
                BookAction.SHOW_DOWNLOADING -> { ToastUtils.showShortToast(R.string.book_is_downloading_now); true }
                BookAction.SHOW_DELISTED -> {
                    Analytics.logEvent("trial_delisted_book_click", "book_id", resourceId)
                    ToastUtils.showShortToast(R.string.shelf_book_delisted_toast)
                    true
                }
                BookAction.SHOW_TRIAL_NOT_SUPPORTED -> {
                    AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.trial_not_supported_title))
                        .setMessage(context.getString(R.string.trial_not_supported_message))
                        .setPositiveButton(context.getString(R.string.label_OK), null)
                        .create()
                        .show()
                    true
                }
                BookAction.DOWNLOAD, BookAction.OPEN -> false
            }
        }

        /**
         * 构造 ReaderOpenTracker
         */
        fun createOpenCallback(
            bookItem: ShelfBookItemEntity,
            resolution: Resolution,
            source: ProductPageSource
        ): ReaderOpenTracker? {
            // hasTrial is the inverse of purchased access, and the resolution's fileId is what
            // fills the filePath argument.
            return PresentationLauncher.createSessionWithDefaults(
                itemId = bookItem.resourceId,
                filePath = resolution.fileId,
                hasTrial = !resolution.hasPurchasedAccess,
                source = source
            )
        }
    }

    // ================================================================
    // 对外暴露的状态访问
    // ================================================================

    // ================================================================
    // 打开逻辑
    // ================================================================

    /**
     * 处理书籍打开（单本）
     */
    suspend fun openBook(context: Context, item: ShelfBookItemEntity, openSource: ProductPageSource) {
        // resolveBook writes the freshest ResourceDownloadInfo back into item before anything else
        // reads it.
        val resolution = resolveBook(item)
        val tracker = createOpenCallback(item, resolution, openSource)

        val action = resolution.action
        // When handleAction returns true, the toast or dialog has already been shown and the
        // failure already reported.
        if (handleAction(context, item.resourceId, action, tracker)) return

        // For DOWNLOAD, a failure is reported on every tap, even when the toast below is
        // suppressed.
        if (action == BookAction.DOWNLOAD) {
            tracker?.reportOpenFailure(OpenFailureReason.NOT_DOWNLOADED)
            val msg = currentApp!!.getString(R.string.book_not_downloaded_please_wait)
            // Throttle example: the same text last shown at 10000 ms is suppressed at 12500 ms (a
            // gap of 2500) but shown again at 13000 ms. Any different text is shown at once.
            val now = System.currentTimeMillis()
            // 相同提示 3 秒内不重复弹出
            if (msg != ToastUtils.lastMessage || now - ToastUtils.lastMessageTime >= 3000L) {
                // The shared last-message fields in ToastUtils are updated only when a toast is
                // actually shown.
                ToastUtils.lastMessage = msg
                ToastUtils.lastMessageTime = now
                // Before Android R a plain text toast can be centred with setGravity, so the
                // platform toast is used there. Newer versions go through the custom helper.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    val toast = Toast.makeText(currentApp!!, R.string.book_not_downloaded_please_wait, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                } else {
                    ToastUtils.showCustomToast(msg)
                }
            }
            return
        }

        // Only OPEN reaches this line, because every other action returns earlier.
        openReader(context, item, resolution.hasPurchasedAccess, resolution.filePath, resolution.fileId, tracker)
    }

    /**
     * 执行打开阅读器
     */
    suspend fun openReader(
        context: Context,
        item: ShelfBookItemEntity,
        hasPurchasedAccess: Boolean,
        filePath: String,
        fileId: String,
        tracker: ReaderOpenTracker?
    ) {
        val resourceId = item.resourceId
        // The visit time is set on the in-memory item before the reader starts, for both full and
        // trial opens.
        item.lastVisitTime = System.currentTimeMillis()
        val scope = if (hasPurchasedAccess) {
            LicenseScope.FULL
        } else {
            LicenseScope.TRIAL
        }
        when (scope) {
            LicenseScope.FULL -> {
                // Full access launches the reader directly, with no license check here.
                ReadiumReaderActivity.openReader(
                    context = context,
                    bookFilePath = filePath,
                    bookId = fileId,
                    resourceId = resourceId,
                    openCallback = tracker
                )
            }
            LicenseScope.TRIAL -> {
                // Trial access goes through a license check and a custom Intent instead.
                openTrialBook(context, item, filePath, fileId, tracker)
            }
        }
    }

    /**
     * 打开试读书籍
     */
    suspend fun openTrialBook(
        context: Context,
        item: ShelfBookItemEntity,
        filePath: String,
        fileId: String,
        tracker: ReaderOpenTracker?
    ) {
        val resourceId = item.resourceId
        Analytics.logEvent("trial_entry_click",
            "book_id", resourceId,
            "source", "bookshelf_tobuy")

        // A missing purchase becomes productId 0, which is logged further down but does not stop
        // the open.
        val productId: Long = withContext(Dispatchers.IO) { SdkInitializer.requireSdk().library.findPurchase(resourceId)?.productId ?: 0L }
        // The license is attempted at most twice, and each attempt runs on the IO dispatcher.
        val verified = withContext(Dispatchers.IO) { SdkInitializer.requireSdk().userRepository.loadLicense(fileId) != null }
        // Only a second failure aborts the open, reporting DECRYPTION_FAILED and showing a data
        // error toast.
        if (!verified) {
            Logger2.warn("ShelfBookOpener", "[VERIFY] 试读许可证首次获取失败，重试")
            val retried = withContext(Dispatchers.IO) { SdkInitializer.requireSdk().userRepository.loadLicense(fileId) != null }
            if (!retried) {
                Logger2.error("ShelfBookOpener", "[VERIFY] 试读许可证获取失败")
                tracker?.reportOpenFailure(OpenFailureReason.DECRYPTION_FAILED)
                ToastUtils.showShortToast(R.string.data_exception_prompt)
                return
            }
        }
        if (productId <= 0L) {
            Logger2.warn("ShelfBookOpener", "[TRIAL] 无法获取 productId,试读内购买将不可用: resourceId=$resourceId")
        }
        val authors = item.authorList.orEmpty()
        // Authors are joined with "、", so ["A", "B"] becomes "A、B"; a null or empty list gives "".
        val trialBookAuthor = if (authors.isEmpty()) "" else authors.joinToString("、")
        // The extras carry everything the reader needs for trial mode, including title, cover and
        // author, so it can present a purchase flow.
        val trialIntent = Intent(context, ReadiumReaderActivity::class.java).apply {
            putExtra("BookFilePath", filePath)
            putExtra("BookId", fileId)
            putExtra("ResourceId", resourceId)
            putExtra("OpenRequestedAtMs", System.currentTimeMillis())
            putExtra("IsTrialMode", true)
            putExtra("TrialProductId", productId)
            putExtra("TrialBookTitle", item.resourceName)
            putExtra("TrialBookCover", item.cover)
            putExtra("TrialBookAuthor", trialBookAuthor)
        }
        // Any Throwable from marking the book viewed is swallowed, so that call can never block
        // the launch.
        try {
            SdkInitializer.requireSdk().library.markBookAsViewed(resourceId)
        }
        catch (_: Throwable) { }
        // The tracker goes along with the Intent, so the presentation can report the open result.
        PresentationLauncher.startPresentation(
            context = context,
            intent = trialIntent,
            tracker = tracker
        )
    }

    suspend fun fetchTrimmedNames(filePathList: List<String>): List<String> {
        // Removes each book from the user's shelf and returns the ids whose removal went through.
        // Names are trimmed, blanks dropped, and duplicates removed, keeping the first
        // occurrence's order.
        return filePathList.filter { id ->
            try {
                // removeBook receives the id untrimmed; trimming applies only to the returned
                // list.
                SdkInitializer.requireSdk().shelf.removeBook(id)
                true
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so the coroutine still stops, while every other
                // exception only drops that id.
                throw e
            } catch (e: Exception) {
                Logger2.warn("ShelfBookOpener", "[REMOVE] remove failed resourceId=$id message=${e.message}")
                false
            }
        }
            .map { it.trim() }.filter { !it.isEmpty() }.distinct()
    }

    /**
     * Three IO lookups run one after another: shelf entry, purchase, and download record for the
     * computed license scope.
     */
    suspend fun resolveBook(item: ShelfBookItemEntity): Resolution {
        val resourceId = item.resourceId
        val existingSettings = withContext(Dispatchers.IO) {
            SdkInitializer.requireSdk().library.findShelfItem(resourceId)
        }
        val existingResource = withContext(Dispatchers.IO) {
            SdkInitializer.requireSdk().library.findPurchase(resourceId)
        }
        val theme = existingSettings?.ownershipType
        // Either a positive orderId or ownershipType "purchased" grants full access; a null
        // purchase counts as orderId 0.
        val hasExistingResource = (existingResource?.orderId ?: 0L) > 0L
        val hasBookPurchase = theme == "purchased"
        val hasPurchasedAccess = hasExistingResource || hasBookPurchase

        // The scope chosen here also selects which download record is fetched.
        val scope = if (hasPurchasedAccess) LicenseType.FULL else LicenseType.TRIAL
        val newResource = withContext(Dispatchers.IO) {
            SdkInitializer.requireSdk().library.findDownload(resourceId, scope)?.toEntity()
        }
        // With no stored download record for the scope, the item's existing info is kept and
        // written back unchanged.
        val resource = newResource ?: item.resourceDownloadInfo
        item.resourceDownloadInfo = resource

        val filePath = resource.actualFilePath
        val currentState = resource.downloadStatus
        // Both COMPLETE and UPDATE count as downloaded, but only if the file also exists on disk.
        val isDownloaded = (currentState == DownloadStatus.COMPLETE ||
                currentState == DownloadStatus.UPDATE) &&
            File(filePath).exists()
        val bookStatus = resolveStatus(resource)
        // When there is no shelf entry, trialAvailable defaults to true, so such books take the
        // download/open branch.
        val isNightMode = existingSettings?.trialAvailable ?: true
        val language = existingSettings?.trialUnavailableReason
        val currentStatus = bookStatus.phase
        // The phases PREPARING, WAIT and DOWNLOADING all collapse to DOWNLOADING; every other
        // phase becomes EMPTY.
        val downloadState = when (currentStatus) {
            DownloadState.PREPARING, DownloadState.WAIT, DownloadState.DOWNLOADING -> app.constants.DownloadState.DOWNLOADING
            else -> app.constants.DownloadState.EMPTY
        }
        val isActive = DownloadManager.preparationUpdateAction.isPreparing(resource.fileId ?: "")
        // Example: no purchase, trialAvailable false and reason " Offline " gives SHOW_DELISTED,
        // while a null reason gives SHOW_TRIAL_NOT_SUPPORTED.
        val action = when {
            // Purchased or trial-available books show a downloading message if busy, open if
            // downloaded, and otherwise download.
            hasPurchasedAccess || isNightMode -> when {
                isActive || downloadState == app.constants.DownloadState.WAIT ||
                    downloadState == app.constants.DownloadState.QUEUE ||
                    downloadState == app.constants.DownloadState.BEGIN ||
                    downloadState == app.constants.DownloadState.DOWNLOADING ->
                    BookAction.SHOW_DOWNLOADING
                isDownloaded -> BookAction.OPEN
                else -> BookAction.DOWNLOAD
            }
            language == null -> BookAction.SHOW_TRIAL_NOT_SUPPORTED
            // The reason is matched after trimming and without regard to case.
            language.trim().equals("offline", ignoreCase = true) -> BookAction.SHOW_DELISTED
            else -> BookAction.SHOW_TRIAL_NOT_SUPPORTED
        }
        // A null fileId becomes "", which is passed to the reader as the book id.
        return Resolution(action, hasPurchasedAccess, scope, filePath, resource.fileId ?: "")
    }

    /**
     * onBusyChange is invoked twice per run, once before task and once after it.
     */
    suspend fun runGuarded(task: ReadiumTaskLambda, onBusyChange: ShelfAction) {
        onBusyChange()
        // finally makes sure the second call happens even when task throws or is cancelled.
        try { task() } finally { onBusyChange() }
    }
}
