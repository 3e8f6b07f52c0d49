/*
 * Binds one shelf row into a recycled view holder: either a book (RESOURCE) or a folder (ARCHIVE).
 * bind takes either a BookRecord or a HomeShelfItemCombineEntity and derives downloadKey and
 * resourceId from it. When the bound resource changed, it cancels the old download job and resets
 * the badge. For a book, refreshEntityState resolves a DownloadState2 and hands it to
 * onDownloadStateChanged, which either hides the badge during an active download or goes through
 * startDownloadIfNeeded, and then updateViews draws the progress views. For a folder, bind queries
 * its books and shows a cached, generated or default folder cover. The shelf adapter triggers
 * redraws through refreshState, showSelecting and showDownloadState.
 */
package app.shelf

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.tts4.ErrorReporter2 as ErrorCollector
import app.tts4.SdkInitializer
import app.util9.BookPaths
import app.util9.CoverUtils
import app.sync3.ShelfRepository as ShelfQueries
import app.e2e.TestIdUtils
import app.error.ApiException
import app.crypto.MD5 as HashUtils
import app.holder.DownloadProgressViews
import entity.store.serializers.LicenseType
import v9.Logger2
import app.image2.ImageUtils
import app.util7.ReaderUtils
import app.render.PaintRealmSet
import app.resource.ResourceDownloadInfo
import app.shelf2.CoverDecision
import app.shelf2.DownloadState
import app.shelf2.DownloadState2
import app.shelf2.FolderCoverType
import app.trial.FailedState
import app.trial.PlanState
import app.trial.ReadyState2
import kotlin.lazy as createSynchronizedLazy
import app.util.getArchiveCacheKey
import app.util.getBookCacheKey
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.shelf.HomeShelfItemCombineEntity
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import app.shelf.entity.BookRecord
import com.pelnetec.talnenia.entity.shelf.ShelfDataType as ResourceType
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import com.pelnetec.talnenia.tools.download.DownloadManager as DownloadEngine
import com.pelnetec.talnenia.ui.reader.readium.ReaderSuspendLambda
import com.pelnetec.talnenia.ui.shelf.ShelfTrialBadgeView
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import p67.fox.Client
import ui.base.BaseViewHolder
import ui.toast.ToastUtils

/**
 * Per-bind state lives in mutable fields that each bind overwrites; downloadEngine receives the
 * download plan in prepareDownloadAndCover.
 */
class ShelfItemViewHolder(parent: ViewGroup, val downloadEngine: DownloadEngine) :
    BaseViewHolder(parent, R.layout.holder_book_shelf_item_layout) {

    /**
     * Set by bind and by refreshState; while it is null, refreshEntityState and updateViews return
     * without drawing.
     */
    var currentItem: HomeShelfItemCombineEntity? = null
    /**
     * Set only by showSelecting and cleared by resetAppearance; updateViews uses it to show the
     * selection mask for an item that has data, even when no download is shown.
     */
    var showSelection = false
    private var isPendingDownload: Boolean = false
    /**
     * The coroutine started by startDownloadIfNeeded. It is cancelled before a new one is
     * launched, when the bound resource changes and when a download becomes active, so a holder
     * keeps at most one such job.
     */
    private var downloadJob: Job? = null
    /**
     * True for PREPARING, WAIT, DOWNLOADING and PAUSED; written only in onDownloadStateChanged.
     */
    private var isDownloadActive: Boolean = false

    private val progressViews = DownloadProgressViews(itemView)
    /**
     * Cache key from getBookCacheKey or getArchiveCacheKey, or the "missing_book" /
     * "missing_archive" fallback; getCoverKey returns it as the badge cache key.
     */
    private var downloadKey: String = ""
    /**
     * Empty for folders; bind compares it with the value from the previous bind to decide whether
     * the resource changed.
     */
    var resourceId: String = ""
    /**
     * Last state passed to onDownloadStateChanged, starting as NOT_DOWNLOADED with null progress;
     * bind does not reset it, so a book row shows the old value until refreshEntityState replaces
     * it.
     */
    private var downloadStateInfo = DownloadState2(DownloadState.NOT_DOWNLOADED, null)

    private val coverCardView: View = itemView.findViewById(R.id.archive_cover_CardView)
    val coverImageView: ImageView = itemView.findViewById(R.id.shelf_book_cover_ImageView)
    private val coverMaskView: View = itemView.findViewById(R.id.shelf_mask_View)
    val coverLoader = PaintRealmSet(coverImageView)
    /**
     * Read at most once per holder, on first use, and shared by the book and folder cover paths.
     */
    private val coverMarginLazy = createSynchronizedLazy { itemView.context.resources.getDimensionPixelSize(R.dimen.shelf_book_cover_margin) }

    private val nameView: TextView = itemView.findViewById(R.id.shelf_book_name_TextView)
    private val readPercentView: TextView = itemView.findViewById(R.id.shelf_book_read_percent_TextView)
    private val statusImageView: ImageView = itemView.findViewById(R.id.shelf_book_status_ImageView)
    private val downloadPercentView: TextView = itemView.findViewById(R.id.note_book_download_percent_TextView)
    private val downloadInfoContainer: ConstraintLayout = itemView.findViewById(R.id.shelf_download_info_container_layout)
    private val checkImageView: ImageView = itemView.findViewById(R.id.shelf_book_check_ImageView)
    private val trialBadgeView: ShelfTrialBadgeView = itemView.findViewById(R.id.shelf_trial_badge_View)

    /**
     * Last badge passed to applyState; hasBadgeState compares against defaultState.
     */
    private var currentState: BadgeState = defaultState
    /** Whether a badge other than the default one is shown now. */
    internal val hasBadgeState: Boolean get() = currentState != defaultState
    /** The badge stays hidden while a download runs. */
    internal val hidesBadge: Boolean get() = isDownloadActive
    /** Whether the holder shows no item. */
    internal val isCleared: Boolean get() = currentItem == null
    /**
     * Stores the state first, so hasBadgeState reflects it, then binds the badge view keyed by
     * downloadKey.
     */
    internal fun applyState(state: BadgeState) {
        currentState = state
        trialBadgeView.bind(state, cacheKey = getCoverKey())
        state.shouldShowBadge()
    }

    // The shelf adapter's view of this holder.
    /** The row bound last, when the shelf adapter bound a BookRecord. */
    var record: BookRecord? = null
    /** Selection mode at the previous bind; leaving it makes the adapter redraw the download state. */
    var wasSelecting = false
    /** Whether the download state has been drawn since the last bind. */
    var stateShown = false
    /**
     * Read-only handles the shelf adapter uses to reach the cover, info and selection views.
     */
    val coverContainer: View get() = coverCardView
    val coverView: ImageView get() = coverImageView
    val infoView: View get() = downloadInfoContainer
    val selectView: ImageView get() = checkImageView

    /** Redraws the download state of [record] (a download payload), without a full bind. */
    fun refreshState() {
        // Rebuilds currentItem from the bound row so the redraw sees its current metadata; without
        // a record, the entity from the last bind is kept.
        record?.let { currentItem = combineEntityOf(it) }
        refreshEntityState()
    }

    /** Leaves the selection look; the download state is drawn again by the next refresh. */
    fun resetAppearance() {
        showSelection = false
    }

    /** Shows the selection mask of selection mode. */
    fun showSelecting() {
        showSelection = true
        updateViews()
    }

    /** Draws the download state of the bound book. */
    fun showDownloadState(book: ShelfBookItemEntity) {
        // Reference comparison: a callback for a book this recycled row no longer shows is
        // ignored, and so is an equal but separate copy of the bound book.
        if (currentItem?.bookItemEntity !== book) return
        refreshEntityState()
    }

    /** The BookRecord row as the entity this holder draws (BookProgress is the folder). */
    private fun combineEntityOf(row: BookRecord): HomeShelfItemCombineEntity = HomeShelfItemCombineEntity().apply {
        // A folder row maps row.settings field by field; when settings is null, archiveEntity
        // stays null, so bind falls back to "missing_archive" and stops before drawing.
        if (row.type == app.shelf.entity.ResourceType.ARCHIVE) {
            dataType = ResourceType.ARCHIVE
            archiveEntity = row.settings?.let { folder ->
                ShelfArchiveItemEntity().apply {
                    clientArchiveId = folder.clientArchiveId
                    remoteArchiveId = folder.remoteArchiveId
                    archiveName = folder.title ?: ""
                    @Suppress("UNCHECKED_CAST")
                    archiveCoverList = folder.chapters as List<String>?
                    createTime = folder.startTime
                    lastUpdateTime = folder.endTime
                    dataStatus = folder.dataStatus
                    syncKey = folder.syncKey
                    uploadStatus = folder.uploadStatus
                }
            }
        } else {
            // Every non-ARCHIVE row is treated as a book; null metadata leads bind to
            // "missing_book" and an early return.
            dataType = ResourceType.RESOURCE
            bookItemEntity = row.metadata
        }
    }

    fun setDownloadState(value: String) {
        val testId = TestIdUtils.buildShelfItemTestId(downloadKey, "download_state")
        val normalized = TestIdUtils.normalizeBusinessKey(value)
        val testId2 = TestIdUtils.buildShelfItemTestId(downloadKey, "download_state")
    }

    override fun bind(data: Any?) {
        // The shelf adapter binds BookRecord rows; they carry the same book or folder.
        record = data as? BookRecord
        // Cleared here and set again only when refreshEntityState reaches a book.
        stateShown = false
        // data must be a BookRecord or a HomeShelfItemCombineEntity; any other value, null
        // included, makes the cast throw.
        val entity = record?.let { combineEntityOf(it) } ?: data as HomeShelfItemCombineEntity
        // Captured before resourceId is overwritten, for the change check below.
        val previousResourceId = resourceId
        currentItem = entity
        downloadKey = when (entity.dataType) {
            ResourceType.RESOURCE -> entity.bookItemEntity
                ?.let { getBookCacheKey(it) }
                ?: "missing_book".also {
                    Logger2.warning("[E2ETestId] 书架资源项缺少 bookItemEntity，回退 missing_book")
                }

            ResourceType.ARCHIVE -> entity.archiveEntity
                ?.let { getArchiveCacheKey(it) }
                ?: "missing_archive".also {
                    Logger2.warning("[E2ETestId] 书架分组项缺少 archiveEntity，回退 missing_archive")
                }
        }
        resourceId = when (entity.dataType) {
            ResourceType.RESOURCE -> entity.bookItemEntity?.resourceId.orEmpty()
            ResourceType.ARCHIVE -> ""
        }
        isPendingDownload = false
        // Always true for folders. For books it is true when the trimmed new id is empty or
        // differs from the trimmed previous one. Example: previous "42 " and new "42" count as
        // unchanged, so the job and badge survive; a new "" always counts as changed.
        val resourceChanged = entity.dataType != ResourceType.RESOURCE ||
            run {
                // 资源变化才需要清会话。
                val target = resourceId.trim()
                val previous = previousResourceId.orEmpty().trim()
                when {
                    target.isEmpty() -> true
                    else -> previous != target
                }
            }
        // Stops the previous resource's job and clears its badge so neither keeps updating this
        // recycled row.
        if (resourceChanged) {
            downloadJob?.cancel()
            downloadJob = null
            applyState(defaultState)
        }
        setDownloadState("unknown")
        when (entity.dataType) {
            ResourceType.RESOURCE -> {
                // A RESOURCE item without metadata returns here, after downloadKey has already
                // fallen back.
                val resource = entity.bookItemEntity ?: return
                // Restores the book look that a folder bind may have left: tint, background,
                // margin, scale type and padding.
                nameView.maxLines = 2
                nameView.text = resource.resourceName

                coverImageView.imageTintList = null
                coverImageView.background = null
                setCoverMargin(coverMarginLazy.value)
                coverImageView.scaleType = ImageView.ScaleType.FIT_XY
                coverImageView.setPadding(0, 0, 0, 0)
                // Runs before the cover load, so the download state is drawn even while the image
                // is still loading.
                refreshEntityState()
                CoverUtils.loadDefaultCover(coverImageView, resource.cover)

            }

            ResourceType.ARCHIVE -> {
                val archive = entity.archiveEntity ?: return
                nameView.maxLines = 1
                nameView.text = archive.archiveName
                // Folders show neither a read status nor a read percent.
                statusImageView.visibility = View.GONE
                readPercentView.visibility = View.GONE
                updateViews()
                setDownloadState("archive")

                val archiveId = archive.clientArchiveId
                // Each bind starts a new cover request; the generation lets later cover work tell which bind it belongs to.
                coverLoader.level++
                coverLoader.payload = archiveId
                // Clears any pending Glide request on the target so an image from an earlier bind
                // cannot land on this row.
                val target = coverLoader.target as ImageView
                Glide.with(target).clear(target)
                // Read after the increment and passed to ShelfCoverTask as this bind's generation.
                val generation = coverLoader.level
                val dataManager = SdkInitializer.requireDataManager()
                // Starts empty. If the query throws, the error is reported and the list stays
                // empty; an empty or null result leads to the default folder cover.
                var books: List<*>? = ArrayList<Any?>()
                try {
                    books = (dataManager.first as ShelfQueries).query({ db -> db?.listArchiveBooks(0L, 10L, archiveId) }, true)
                } catch (e: Throwable) {
                    ErrorCollector.report(e)
                }
                if (books != null && books.isNotEmpty()) {
                    val coverDir = BookPaths.getArchiveCoverDir(archive.clientArchiveId)
                    // The file name is the user id followed by the MD5 of the books' cover
                    // signature, so each user and signature maps to its own file in the folder's
                    // cover directory.
                    val signature = HashUtils.md5String(CoverUtils.buildCoverSignature(books))
                    val file = File(coverDir, SdkInitializer.requireSdk().account.userId() + signature)
                    // An existing file means the cover is cached; otherwise it must be generated.
                    // resetCover is true in both cases, so the book cover look is restored before
                    // loading.
                    val decision = if (file.exists()) {
                        CoverDecision(FolderCoverType.CACHED_COVER, true)
                    } else {
                        CoverDecision(FolderCoverType.GENERATE_COVER, true)
                    }
                    if (decision.resetCover) {
                        coverImageView.imageTintList = null
                        coverImageView.background = null
                        setCoverMargin(coverMarginLazy.value)
                    }
                    when (decision.type) {
                        FolderCoverType.CACHED_COVER -> {
                            val path = file.path
                            // The proxy is applied to the image stack before Glide loads the file.
                            val proxy = Client.e()
                            ImageUtils.applyProxy(coverImageView.context, proxy)
                            // If the cached file fails to load, the folder icon is shown instead.
                            val options = RequestOptions().error(R.drawable.ic_folder_outlined)
                            Glide.with(coverImageView.context).load(path).apply(options).into(coverImageView)
                        }

                        FolderCoverType.GENERATE_COVER ->
                            coverImageView.post(ShelfCoverTask(this, generation, archiveId, books, coverDir, file, 1))

                        FolderCoverType.DEFAULT_FOLDER -> showDefaultFolderCover()
                    }
                    // Skips the default cover below, which is only for folders without books.
                    return
                }
                showDefaultFolderCover()
            }
        }
    }

    /**
     * Does nothing for folders or for items without book metadata.
     */
    fun refreshEntityState() {
        val resource = currentItem?.bookItemEntity ?: return
        stateShown = true
        // A status known to ShelfBookOpener takes priority; only when it is null are the license
        // and the stored download info consulted.
        val bookState = ShelfBookOpener.getBookStatus(resource.resourceDownloadInfo.fileId)
        if (bookState != null) {
            onDownloadStateChanged(resource, bookState)
            return
        }
        // A failing purchase lookup is caught and treated as no purchase.
        val license = runCatching {
            SdkInitializer.requireSdk().library.findPurchase(resource.resourceId)
        }.getOrNull()
        // orderId greater than 0 selects FULL; a null purchase or an orderId of 0 or below selects
        // TRIAL.
        val licenseType = when {
            (license?.orderId ?: 0L) > 0 -> LicenseType.FULL
            else -> LicenseType.TRIAL
        }
        val downloadInfo = SdkInitializer.requireDataManager().findResourceByKind(resource.resourceId, licenseType)
        // Replaces the entity's download info only when a stored record exists; otherwise the
        // current one is used.
        if (downloadInfo != null) resource.resourceDownloadInfo = downloadInfo.toEntity()
        val info = ShelfBookOpener.resolveStatus(resource.resourceDownloadInfo)
        onDownloadStateChanged(resource, info)
    }

    //处理下载状态
    fun onDownloadStateChanged(entity: ShelfBookItemEntity, info: DownloadState2) {
        readPercentView.visibility = View.GONE
        // Logs only when the phase changes, so progress updates within one phase add no log lines.
        if (downloadStateInfo.phase != info.phase) {
            Logger2.info("ShelfItemViewHolder", "[ShelfDownload] fileId=${entity.resourceDownloadInfo.fileId} phase=${info.phase}")
        }
        downloadStateInfo = info
        isDownloadActive = info.phase in setOf(DownloadState.PREPARING, DownloadState.WAIT, DownloadState.DOWNLOADING) || info.phase == DownloadState.PAUSED
        if (isDownloadActive) {
            // While a download runs, any pending job is cancelled and the badge is forced back to
            // default; hidesBadge reports the same condition.
            downloadJob?.cancel()
            downloadJob = null
            trialBadgeView.bind(state = defaultState, cacheKey = getCoverKey())
        } else {
            // COMPLETE, NOT_DOWNLOADED, ERROR and any other inactive phase go through
            // startDownloadIfNeeded.
            startDownloadIfNeeded(entity)
        }
        // Runs for every state, active or not.
        updateViews()
    }


    fun getCoverKey(): String = downloadKey

    /**
     * Guards run in order: an active download, then a non-book item, then an empty resource id
     * each end with the default badge and no job.
     */
    fun startDownloadIfNeeded(entity: ShelfBookItemEntity) {
        isPendingDownload = true
        // False whenever this is reached from onDownloadStateChanged; it matters only for other
        // callers.
        if (isDownloadActive) {
            trialBadgeView.bind(state = defaultState, cacheKey = getCoverKey())
            return
        }
        if (currentItem?.dataType != ResourceType.RESOURCE) {
            applyState(defaultState)
            return
        }
        val resourceId = entity.resourceId
        if (resourceId.isEmpty()) {
            applyState(defaultState)
            return
        }
        downloadJob?.cancel()
        // Each call creates a new MainScope and keeps the job so that later binds and state
        // changes can cancel it; ErrorCollector.errorCollector is added to the coroutine context.
        downloadJob = MainScope().launch(
            ErrorCollector.errorCollector,
            block = ReaderSuspendLambda(this, resourceId, entity.progress, resourceId, null, 5),
        )
    }


    /**
     * Draws from currentItem, downloadStateInfo and showSelection; callers update those first.
     */
    fun updateViews() {
        val entity = currentItem ?: return
        val info = downloadStateInfo
        // True only in selection mode and only when the item carries its book or folder data.
        val showDownloadProgress = showSelection && when (entity.dataType) {
            ResourceType.RESOURCE -> entity.bookItemEntity != null
            ResourceType.ARCHIVE -> entity.archiveEntity != null
        }
        val isArchive = entity.dataType == ResourceType.ARCHIVE
        val views = progressViews
        val progressBar = views.progressBar as ProgressBar
        val itemView = views.root as View
        val phase = info.phase
        val progress = info.progress
        // A download is shown for books in any phase other than COMPLETE and NOT_DOWNLOADED, and
        // never for folders.
        val showDownload = !isArchive && phase !in setOf(DownloadState.COMPLETE, DownloadState.NOT_DOWNLOADED)
        // The spinner covers the phases without a known percentage: preparing, waiting, or
        // downloading with null progress.
        val showProgress = phase == DownloadState.PREPARING || phase == DownloadState.WAIT || (phase == DownloadState.DOWNLOADING && progress == null)
        (views.downloadLayout as View).visibility =
            if (showDownload) View.VISIBLE else View.GONE
        (views.selectionMask as View).visibility =
            if (showDownload || showDownloadProgress) View.VISIBLE else View.GONE
        (views.notDownloadedIcon as View).visibility =
            if (isArchive || phase != DownloadState.NOT_DOWNLOADED) View.GONE else View.VISIBLE
        // Examples: DOWNLOADING at 40 shows the bar with text "40%"; DOWNLOADING with null
        // progress shows the spinner and the downloading text; PAUSED at 40 shows the bar with the
        // pause label and " 40%". INVISIBLE keeps the bar's space in the layout.
        progressBar.visibility =
            if (showDownload && !showProgress && progress != null) View.VISIBLE else View.INVISIBLE
        (views.loadingView as View).visibility =
            if (showDownload && showProgress) View.VISIBLE else View.GONE
        // Null progress draws as 0.
        progressBar.progress = progress ?: 0
        val text = views.statusText as TextView
        text.text = when (phase) {
            DownloadState.PREPARING -> itemView.context.getString(R.string.shelf_preparing_download)
            DownloadState.WAIT -> itemView.context.getString(R.string.wait_download)
            DownloadState.DOWNLOADING -> if (progress != null) "$progress%" else itemView.context.getString(R.string.downloading)
            // With null progress only the pause label appears, with no trailing space.
            DownloadState.PAUSED -> "${itemView.context.getString(R.string.pause_in_percent)}${progress?.let { " $it%" }.orEmpty()}"
            DownloadState.ERROR -> itemView.context.getString(R.string.download_failure_prompt)
            else -> ""
        }
        setDownloadState(
            if (entity.dataType == ResourceType.ARCHIVE) {
                "archive"
            } else {
                downloadStateInfo.phase.name.lowercase(Locale.ROOT)
            },
        )
    }

    /**
     * Leaves the view unchanged when its layout params have no margins or all four margins already
     * match, so repeated binds do not reassign layoutParams.
     */
    fun setCoverMargin(marginPx: Int) {
        val view = coverImageView
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (params.leftMargin == marginPx &&
            params.topMargin == marginPx &&
            params.rightMargin == marginPx &&
            params.bottomMargin == marginPx
        ) {
            return
        }
        params.setMargins(marginPx, marginPx, marginPx, marginPx)
        view.layoutParams = params
    }

    /**
     * Draws the folder placeholder: centered icon, no margin, rounded themed background and a
     * themed tint.
     */
    fun showDefaultFolderCover() {
        coverImageView.scaleType = ImageView.ScaleType.CENTER
        val context = itemView.context
        // 复用的封面可能残留旧的 margin/scale/tint，这里统一恢复默认态后再绘制。
        setCoverMargin(0)
        coverImageView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // 4 dp converted to pixels, for example 11 px at a density of 2.75.
            cornerRadius = context.resources.displayMetrics.density * 4f
            val backgroundValue = TypedValue()
            setColor(
                if (!context.theme.resolveAttribute(R.attr.theme_wd_bg_gray100, backgroundValue, true)) {
                    0xFFF1F2F3.toInt()
                } else if (backgroundValue.resourceId != 0) {
                    context.getColor(backgroundValue.resourceId)
                } else {
                    backgroundValue.data
                },
            )
        }
        coverImageView.setImageResource(R.drawable.ic_folder_outlined)
        val tintValue = TypedValue()
        // Resolved the same way as the background color, with its own fallback.
        val tintColor = if (!context.theme.resolveAttribute(R.attr.theme_wd_icon_disable, tintValue, true)) {
            0xFFD3D5D9.toInt()
        } else if (tintValue.resourceId != 0) {
            context.getColor(tintValue.resourceId)
        } else {
            tintValue.data
        }
        coverImageView.imageTintList = ColorStateList.valueOf(tintColor)
    }

    /**
     * Runs DownloadRequest on the IO dispatcher to get a PlanState; a ready plan moves on to
     * prepareDownloadAndCover, and a failure is logged and, if allowed, reported with a toast.
     */
    suspend fun prepareShelfResource(entity: ShelfBookItemEntity, allowToast: Boolean) {
        val resourceId = entity.resourceId
        Logger2.info("ShelfItemViewHolder", "[TRIAL] shelf prepare start resourceId=$resourceId")
        val result: PlanState = withContext(
            Dispatchers.IO,
            DownloadRequest(resourceId, 0, null),
        )
        when (result) {
            is ReadyState2 -> prepareDownloadAndCover(entity, result, allowToast)
            is FailedState -> {
                val throwable = result.throwable
                val step = result.step
                // Set only when the throwable is an ApiException; otherwise null.
                val apiCode = (throwable as? ApiException)?.code
                Logger2.error("ShelfItemViewHolder", "[TRIAL] shelf prepare failed step=${step.name} resourceId=$resourceId apiCode=$apiCode message=${throwable?.message}")
                if (allowToast) {
                    // The message comes from the failed step together with the throwable.
                    ToastUtils.showShortToast(ReaderUtils.getErrorMessageRes(step, throwable))
                }
            }
        }
    }

    suspend fun prepareDownloadAndCover(entity: ShelfBookItemEntity, state: ReadyState2, allowToast: Boolean) {
        val resourceId = entity.resourceId
        // Local download info is read on IO; when none exists, the entity keeps its current info.
        val localInfo: ResourceDownloadInfo? = withContext(Dispatchers.IO) { ShelfFileCoroutine(resourceId, 0)() as ResourceDownloadInfo? }
        entity.resourceDownloadInfo = localInfo?.toEntity() ?: entity.resourceDownloadInfo
        val plan = state.plan
        val fileId = plan.fileId
        // Only the URL's length is logged, not the URL itself.
        val urlLength = plan.urlEntity.url.length
        Logger2.info(
            "ShelfItemViewHolder",
            "[TRIAL] shelf prepare ready resourceId=$resourceId fileId=$fileId urlLen=$urlLength",
        )
        // An exception from handleEvent is caught, logged and optionally shown as a generic toast;
        // it is not rethrown to the caller.
        val throwable = runCatching { downloadEngine.handleEvent(state.plan) }.exceptionOrNull()
        if (throwable != null) {
            Logger2.error("ShelfItemViewHolder", "[TRIAL] shelf startDownload failed resourceId=$resourceId message=${throwable.message}")
            if (allowToast) {
                ToastUtils.showShortToast(R.string.data_exception_prompt)
            }
        }
    }

    companion object {
        const val UNUSED_FLAG = 0
    }
}
