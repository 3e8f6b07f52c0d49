/*
 * Decides how far a trial reader may read and enforces that limit. applyTrialBoundary sets
 * trialBoundary and trialEndIndex. blockIfOutOfTrialRange compares navigation targets with that
 * boundary and opens the trial-end dialog through showTrialEndDialog. The shelf and purchase
 * methods run SDK calls on scope. applyTrialBoundary returns early unless isTrial is already true,
 * and until it runs trialBoundary stays -1, so nothing is blocked. Shelf coroutines write
 * isInShelf from IO threads, while the dialog and analytics read it on the main thread.
 */
package app.trial

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import app.vault.UserScope as UserAccount
import app.alipay.OrderPaymentManager
import app.alipay.joinNonBlank
import app.alipay.showPurchaseDialog
import analytics.Analytics
import app.log.Logger
import app.purchase.PurchaseRequest
import app.tts4.ErrorReporter2 as AppCoroutines
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as ProductDetail
import app.util9.PurchaseAnalyticsContext
import app.util9.ProductAnalytics.productParams as purchaseAnalyticsParams
import com.pelnetec.talnenia.ui.reader.readium.ReaderActivityCallbacks
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Trial 试读功能模块：
 * - 试读边界解析（目录 trialEnd 主判据 + 占位章节启发式兜底）
 * - 试读结束弹窗、越界拦截
 * - 加入书架、购买入口
 */
class BookReadTrialFeature(
    val context: Context,
    val resourceId: String,
    val accessController: ReaderActivityCallbacks
) {
    //region 状态
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Coroutines launched here start on the main thread unless a dispatcher is given: shelf calls
     * pass Dispatchers.IO, while the purchase flow stays on main.
     */
    val scope = MainScope()
    val dialogState = SuspendTrialGate()
    /** The book's id under the name the trial's coroutines and dialogs read it by. */
    val bookId: String get() = resourceId

    var bookInfo: TrialBookInfo? = null
    var isTrial: Boolean = false
    /**
     * Index in trialToc of the last readable chapter; -1 means unresolved, and
     * blockIfOutOfTrialRange then lets every target through.
     */
    var trialBoundary: Int = -1
    // 试读末章对应目录项的 trialEnd，无效时为 -1
    var trialEndIndex: Int = -1
    /**
     * Written by shelf coroutines on IO threads and read on the main thread, hence volatile.
     */
    @Volatile
    var isInShelf: Boolean = false
    /**
     * Last chapter index a trial reader reached; only recordReadingProgress changes it.
     */
    var progress: Int = 0
    var productId: Long = 0L
    var readMode: Int = 0

    /**
     * Only the dialog currently on screen; it is cleared on dismiss or on a failed show, so a
     * later call can open a new one.
     */
    var endDialog: TrialEndDialog? = null
    var removeFromShelfDialog: RemoveFromShelfDialog? = null
    var tts: TextToSpeech? = null
    var title: String? = null
    var authorName: String? = null
    var coverUrl: String? = null

    @Volatile
    var isClosing = false

    @Volatile
    var isDisposed = false
    //endregion

    /**
     * 根据 SDK 目录与章节长度解析试读边界（trialBoundary）与试读末章 trialEnd（trialEndIndex）。
     */
    fun applyTrialBoundary(
        chapterLengths: IntArray,
        trialToc: ArrayList<*>,
        isPlaceholder: (Int) -> Boolean?,
    ) {
        // With trial mode off or no chapters there is nothing to bound, and trialBoundary and
        // trialEndIndex keep their earlier values.
        if (!isTrial || trialToc.isEmpty()) return
        // Copies the shelf item's table of contents; an SDK failure or a missing item leaves
        // content null, which forces the heuristic path.
        val content: ArrayList<*>? = runCatching {
            SdkInitializer.requireSdk().library.findShelfItem(resourceId)?.trialToc?.let { ArrayList(it) }
        }.getOrNull()
        // Counts placeholder probes for the log below; it stays 0 when the table of contents
        // decides.
        var probeCalls = 0
        fun isPlaceholderAt(chapterIndex: Int): Boolean? {
            probeCalls++
            return isPlaceholder(chapterIndex)
        }
        // 1) 主判据：可见目录项指向的最大章节索引，命中有效结果直接采用
        var trialEndResolved = -1
        if (content != null && content.isNotEmpty()) {
            val flat = ChapterListUtil.flattenTree(content)
            if (flat.isNotEmpty() && trialToc.isNotEmpty()) {
                // An entry raises the result only if its index exceeds the current maximum, so the
                // result is the furthest chapter reached by any visible entry.
                for (item in flat) {
                    if (item.trialStatus != "hidden") {
                        val index = ChapterListUtil.indexOfChapterFile(item.fileId, trialToc)
                        if (index > trialEndResolved) {
                            trialEndResolved = index
                        }
                    }
                }
            }
        }
        // An index outside trialToc, including -1 when no visible entry matched, falls through to
        // the fallback.
        val resolved = if (trialEndResolved >= 0 && trialEndResolved < trialToc.size) {
            trialEndResolved
        } else {
            // 2) 兜底启发式：二分探测占位边界 → 按章节长度从尾部查找正文章节
            val n = trialToc.size
            var boundary = -1
            if (n > 0) {
                var high = n - 1
                // The binary search runs only when the last chapter is a placeholder and the first
                // is not. Because && short-circuits, chapter 0 is probed only after the last
                // chapter tested true, and a null from either probe skips the search.
                if (isPlaceholderAt(high) == true && n != 1 && isPlaceholderAt(0) == false) {
                    var low = 0
                    var undetermined = false
                    // Invariant: low is real content and high is a placeholder. With 10 chapters
                    // and placeholders from 6: mid 4 is false so low becomes 4, mid 6 is true so
                    // high becomes 6, mid 5 is false so low becomes 5, and the loop stops with
                    // boundary 5.
                    while (low + 1 < high) {
                        val mid = (low + high) / 2
                        val placeholder = isPlaceholderAt(mid)
                        // A probe that cannot decide abandons the search, leaving boundary at -1
                        // for the length scan.
                        if (placeholder == null) {
                            undetermined = true
                            break
                        }
                        if (placeholder) {
                            high = mid
                        } else {
                            low = mid
                        }
                    }
                    if (!undetermined) {
                        boundary = low
                    }
                }
            }
            if (boundary == -1 && chapterLengths.isNotEmpty()) {
                val total = chapterLengths.size
                // Default minimum length for a chapter to count as real text.
                var threshold = 400
                if (total >= 8) {
                    var placeholderCount = 0
                    var placeholderUpper = 0
                    for (len in chapterLengths) {
                        if (len in 1..500) {
                            placeholderCount++
                            if (len > placeholderUpper) {
                                placeholderUpper = len
                            }
                        }
                    }
                    // When at least half of 8 or more chapters are 1–500 long, the threshold rises
                    // 100 above the longest such short chapter, but never below 400. A longest
                    // short chapter of 480 gives 580, while one of 250 keeps 400.
                    if (placeholderCount.toDouble() / total >= 0.5 && placeholderUpper > 0) {
                        threshold = maxOf(400, placeholderUpper + 100)
                    }
                }
                // The boundary is the last chapter at or above the threshold; if none qualifies,
                // it stays -1.
                for (i in total - 1 downTo 0) {
                    if (chapterLengths[i] >= threshold) {
                        boundary = i
                        break
                    }
                }
            }
            boundary
        }
        trialBoundary = resolved
        // trialEndIndex takes the visible-character count of the first visible entry pointing at
        // the resolved chapter. It becomes -1 when there is no such entry, no table of contents,
        // an out-of-range result or a non-positive count.
        val maxTrialEnd = if (content == null || content.isEmpty() || resolved < 0 || resolved >= trialToc.size) -1 else {
            ChapterListUtil.flattenTree(content)
                .firstOrNull { item ->
                    item.trialStatus != "hidden" && ChapterListUtil.indexOfChapterFile(item.fileId, trialToc) == resolved
                }?.trialVisibleChars?.takeIf { it > 0 } ?: -1
        }
        this.trialEndIndex = maxTrialEnd
        if (probeCalls > 0) {
            Logger.i("BookReadTrialFeature", "[TRIAL] 内容占位探测 probeCalls=" + probeCalls + " resolved=" + resolved)
        }
        // 边界解析诊断日志
        val trialTocSize = content?.size ?: 0
        // From here on the method only logs; the tree is flattened again for its size and a
        // three-entry sample.
        val flatSize = if (content != null) ChapterListUtil.flattenTree(content).size else 0
        val tocSample = content?.let { list ->
            ChapterListUtil.flattenTree(list).take(3).joinToString(prefix = "[", postfix = "]") { entry ->
                "${entry.fileId}:te=${entry.trialVisibleChars}"
            }
        } ?: "[]"
        val total = chapterLengths.size
        if (total != 0) {
            var placeholderCount = 0
            var placeholderUpper = 0
            var maxLen = 0
            var baselinePassCount = 0
            var minLen = Int.MAX_VALUE
            for (len in chapterLengths) {
                if (len < minLen) {
                    minLen = len
                }
                if (len > maxLen) {
                    maxLen = len
                }
                if (len in 1..500) {
                    placeholderCount++
                    if (len > placeholderUpper) {
                        placeholderUpper = len
                    }
                }
                if (len >= 400) {
                    baselinePassCount++
                }
            }
            val ratio = placeholderCount.toDouble() / total
            var baselineIndex = -1
            for (i in total - 1 downTo 0) {
                if (chapterLengths[i] >= 400) {
                    baselineIndex = i
                    break
                }
            }
            // Trailing chapters no longer than the longest short chapter are counted, using 500 as
            // the limit when no chapter is 1–500 long; zero-length chapters count as well.
            val tailLimit = if (placeholderUpper > 0) placeholderUpper else 500
            var tailPlaceholderSize = 0
            var tailIndex = total - 1
            while (tailIndex > -1 && chapterLengths[tailIndex] <= tailLimit) {
                tailPlaceholderSize++
                tailIndex--
            }
            val ratioText = String.format("%.3f", ratio)
            Logger.i("BookReadTrialFeature", buildString {
                append("[TrialDiag] applyTrialBoundary resourceId=")
                append(resourceId)
                append(" total=").append(total)
                append(" minLen=").append(minLen)
                append(" maxLen=").append(maxLen)
                append(" placeholderCount=").append(placeholderCount)
                append(" placeholderUpper=").append(placeholderUpper)
                append(" placeholderRatio=").append(ratioText)
                append(" baselinePassCount=").append(baselinePassCount)
                append(" baselineIndex=").append(baselineIndex)
                append(" tailPlaceholderSize=").append(tailPlaceholderSize)
                append(" trialTocSize=").append(trialTocSize).append(" flatSize=").append(flatSize)
                append(" tocSample=").append(tocSample)
                append(" resolved=").append(resolved)
            })
            // Arrays of up to 80 lengths are logged in full; longer ones only by their first and
            // last 20 values.
            if (total in 1..80) {
                Logger.i("BookReadTrialFeature", "[TrialDiag] chapterLengths=" + chapterLengths.toList())
                return
            }
            Logger.i(
                "BookReadTrialFeature",
                "[TrialDiag] chapterLengths head20=[" + chapterLengths.take(20).joinToString(",") +
                    "] tail20=[" + chapterLengths.toList().takeLast(20).joinToString(",") + "]"
            )
            return
        }
        // With no chapter lengths, only the table-of-contents figures and the result are logged.
        Logger.i("BookReadTrialFeature", buildString {
            append("[TrialDiag] applyTrialBoundary resourceId=")
            append(resourceId)
            append(" empty chapterLengths trialTocSize=").append(trialTocSize)
            append(" flatSize=").append(flatSize)
            append(" tocSample=").append(tocSample)
            append(" resolved=").append(resolved)
        })
    }

    /**
     * Records the chapter a trial reader has reached in [progress]. [rawPageNumber] is 0 when the
     * jump stayed in the chapter shown before and null after a chapter change; pages are not counted.
     */
    fun recordReadingProgress(currentChapterIndex: Int, rawPageNumber: Int?) {
        if (isTrial) progress = currentChapterIndex
    }

    /** trial 越界判定：目标章节超出试读边界时弹出试读结束弹窗 */
    fun blockIfOutOfTrialRange(target: Int, trigger: String): Boolean {
        if (isTrial) {
            val b = trialBoundary
            // Only targets strictly after the boundary are refused, so the boundary chapter itself
            // stays readable. The method returns true exactly when the target was refused.
            if (b != -1 && target > b) {
                Logger.i("BookReadTrialFeature", "[TrialDiag] blockIfOutOfTrialRange trigger=" + trigger + " target=" + target + " boundary=" + b)
                Analytics.trackEvent("trial_limit_reached", "book_id", resourceId, "trigger_type", trigger)
                showTrialEndDialog()
                return true
            }
        }
        return false
    }

    fun showTrialEndDialog(
        dialogTitle: String? = null,
        dialogMessage: String? = null,
        trigger: TrialEndTrigger = TrialEndTrigger.MANUAL_NAVIGATION
    ) {
        // Nothing opens once the feature is disposed, outside trial mode, or when the host reports
        // itself inactive.
        if (!isTrial || isDisposed || !accessController.isHostActive()) return
        val current = endDialog
        // A dialog already on screen is kept, so repeated blocked jumps neither stack dialogs nor
        // repeat the trigger and analytics.
        if (current != null && current.isShowing) return
        accessController.onTrigger(trigger)
        Analytics.trackEvent("trial_end_dialog_show", "book_id", resourceId, "is_in_shelf", isInShelf.toString())
        // Without loaded bookInfo, a fallback is built from title, authorName and coverUrl; an
        // empty joined author becomes null.
        val info = bookInfo ?: run {
            val displayTitle = title?.trim()?.toString().orEmpty()
            val author = joinNonBlank(authorName, null).takeIf { it.isNotEmpty() }
            TrialBookInfo(displayTitle, author, coverUrl, resourceId)
        }
        // Custom text is passed only when the title or the message is non-empty; otherwise null is
        // passed.
        val message = if (dialogTitle.isNullOrEmpty() && dialogMessage.isNullOrEmpty()) {
            null
        } else {
            DialogText(dialogTitle, dialogMessage)
        }
        // Each dialog gets a fresh SuspendTrialGate bound to this feature, not the dialogState
        // field.
        val dialog = TrialEndDialog(context, info, SuspendTrialGate(this), message)
        dialog.setOnDismissListener {
            // The identity check keeps a late dismiss from an older dialog from clearing a newer
            // one.
            if (endDialog === dialog) {
                endDialog = null
            }
        }
        endDialog = dialog
        // endDialog is set before show so the dismiss listener matches. If show throws, endDialog
        // is reset so the next call can try again, and setInShelf is skipped.
        val shown = runCatching { dialog.show() }
        if (shown.isFailure) {
            endDialog = null
        } else {
            dialog.setInShelf(isInShelf)
        }
    }

    fun addToBookshelf() {
        if (resourceId.isBlank()) return
        Analytics.trackEvent("trial_add_to_shelf_click", "book_id", resourceId)
        Logger.i("BookReadTrialFeature", "[TRIAL] addToBookshelf 开始 rid=$resourceId")
        // isInShelf becomes true only after addBook returns; if addBook throws, the exception
        // handler receives it and the flag is unchanged.
        scope.launch(Dispatchers.IO + AppCoroutines.exceptionHandler) {
            SdkInitializer.requireSdk().shelf.addBook(resourceId)
            isInShelf = true
        }
    }

    fun refreshShelfState() {
        if (resourceId.isBlank()) return
        scope.launch(Dispatchers.IO + AppCoroutines.exceptionHandler) {
            // Overwrites isInShelf with the SDK's answer; this also runs after the purchase dialog
            // reports a result.
            isInShelf = SdkInitializer.requireSdk().shelf.contains(resourceId)
        }
    }

    fun release() {
        // Dismissal is posted to the main looper so release may be called from any thread, while
        // tts is shut down at once on the caller's thread.
        mainHandler.post {
            endDialog?.dismiss()
            endDialog = null
        }
        tts?.shutdown()
        tts = null
    }

    fun startPurchase(request: PurchaseRequest?) {
        if (!accessController.isHostActive() || isDisposed) return
        val target = request ?: run {
            val account = SdkInitializer.requireSdk().account.currentOwner()
            // The stored purchase record is looked up only when no positive productId is known;
            // otherwise the request carries null product info.
            val record = if (productId <= 0L) SdkInitializer.requireSdk().library.findPurchase(resourceId) else null
            // The book's stored purchase row is the product information the request carries.
            val productInfo = record
            PurchaseRequest(account, productInfo, productId)
        }
        if (target.isValid()) {
            // The account must be a UserScope, or the cast throws.
            val account = target.account as UserAccount
            // The purchase coroutine runs on MainScope's main dispatcher, and an invalid request
            // starts nothing.
            scope.launch(AppCoroutines.exceptionHandler) {
                purchase(OrderPaymentManager(account), target)
            }
        }
    }

    fun onInShelfClick() {
        if (!accessController.isHostActive()) return
        Analytics.trackEvent("trial_in_shelf_click", "book_id", resourceId)
        scope.launch(Dispatchers.IO + AppCoroutines.exceptionHandler) {
            SdkInitializer.requireSdk().shelf.removeBook(resourceId)
            // isInShelf clears only after removeBook returns without throwing.
            isInShelf = false
        }
    }

    /**
     * Runs the request's load on an IO thread and hands its result back in the caller's context.
     */
    suspend fun loadPurchaseInfo(request: PurchaseRequest): Any? = withContext(Dispatchers.IO) {
        request.load()
    }

    /**
     * 处理购买流程
     */
    suspend fun purchase(paymentManager: OrderPaymentManager?, request: PurchaseRequest) {
        request.begin()
        val account = request.account as UserAccount
        Analytics.trackEvent("trial_purchase_click", "book_id", resourceId, "is_in_shelf", isInShelf.toString())
        val productIds = arrayListOf(request.productId)
        val analyticsContext = PurchaseAnalyticsContext(request.productId, resourceId, "trial")
        // Arrays.copyOf pads the parameter array with nulls, or truncates it, to exactly six
        // entries before it is spread as varargs.
        Analytics.trackEvent(
            "V1_Product_Click_Buy",
            *Arrays.copyOf(purchaseAnalyticsParams(resourceId, request.productId, "trial"), 6)
        )
        // The account serves as coroutine context for the product load. The result is cast to
        // ProductDetail?, so a non-null object of another type would throw.
        val product = withContext(account) {
            request.loadProduct(productIds)
        } as ProductDetail?
        if (accessController.isHostActive() && request.isValid()) {
            val order = paymentManager?.createOrder(productIds, account)
            // Whatever the dialog reports, the shelf state is read again; with no product, the
            // refresh happens at once and no dialog opens.
            val onResult: (Any?) -> Unit = { _ ->
                refreshShelfState()
            }
            if (product == null) {
                onResult(null)
            } else {
                showPurchaseDialog(context, product, account.userId, productIds, readMode == 2, onResult)
            }
        }
    }
}
