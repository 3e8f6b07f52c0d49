/*
 * Shows one book's locally stored notes under a header of cover, name, authors and note count, and
 * opens the book's trial file on demand. The Intent JSON decodes into noteCountEntity in onCreate.
 * onResume, the EventBus sync and merge events and the recycle-bin restore all go through
 * onReloadLocalData, which clears the adapter and reloads via loadNotes; loadNotes also refreshes
 * the header through checkLocalResource. Trial opens come from the adapter into
 * startTrialBookDownloadWithLoading, which records pendingFileId, pendingResourceId and
 * pendingCallback, shows a loading dialog and starts the download. Failures go to
 * showLoadFailedDialog, whose retry reruns the same entry point, and onDestroy detaches the
 * listener and clears the pending state.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import api.RefreshLayout
import app.util.AppUtils
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2 as Repo
import app.tts4.SdkInitializer as Sdk
import app.tts4.SdkInitializer
import app.booknote.NoteDetailDownloadListener
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.read.BookNoteAdapter
import com.pelnetec.talnenia.ui.read.NotesRecycleFragment
import dialog.PromptDialog
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import event.NoteMergedEvent
import event.NoteSyncEvent
import format.AuthorUtils
import app.util9.CoverUtils
import json.JsonUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import listener.OnLoadMoreListener
import listener.OnRefreshListener
import v9.Logger2 as Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.resource.ResourceDownloadInfo
import app.compat.AndroidUtils.getAppString
import app.trial.TrialDownloadingDialog
import java.io.File
import kotlin.math.max

class BookNoteDetailActivity : BaseActivity(), View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    companion object {
        /**
         * Log tag for the header-completion message in checkLocalResource.
         */
        private const val TAG = "BookNoteSummary"

        /** Read by deferred actions only to make sure this class is initialized. */
        const val CLASS_INIT = 0
    }

    private lateinit var scrollView: NestedScrollView
    private lateinit var coverImageView: AdaptiveImageView
    private lateinit var nameTextView: TextView
    private lateinit var authorTextView: TextView
    private lateinit var countTextView: TextView
    private lateinit var recyclerBinButton: Button
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var refreshLayout: SmartRefreshLayout
    lateinit var noteCountEntity: BookNoteCountEntity
    lateinit var adapter: BookNoteAdapter
    /**
     * Loading dialog of the current trial download; set when a download starts and reset to null
     * by dismissDownloadDialog.
     */
    private var downloadDialog: TrialDownloadingDialog? = null
    /** 当前等待下载的 trial 文件 id；null=未在下载 */
    var pendingFileId: String? = null
    /** 当前等待下载完成后打开的资源 id */
    var pendingResourceId: String? = null
    /** 当前等待下载完成回调 */
    var pendingCallback: ((ResourceDownloadInfo) -> Unit)? = null

    /**
     * Created on the first download that needs the network, reused for later ones, and dropped in
     * onDestroy.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Built once with this activity and attached to downloadManager each time a download starts.
     */
    private val downloadListener = NoteDetailDownloadListener(this)

    /**
     * 关闭下载弹窗；animated 为 false 时先置 active=false 再 dismiss。
     */
    fun dismissDownloadDialog(animated: Boolean) {
        // The field is cleared even if dismiss throws, so the next download finds null and can
        // show a fresh dialog.
        runCatching {
            downloadDialog?.takeIf { it.isShowing }?.let {
                if (animated) it.dismiss()
                else { it.active = false; it.dismiss() }
            }
        }
        downloadDialog = null
    }

    /** 加载失败提示弹窗(重试/取消)，防重叠 */
    internal var loadFailedDialog: PromptDialog? = null

    /**
     * Rows per page; also the smallest row count a reload asks for.
     */
    private val pageSize = 20
    /**
     * Rows currently in the adapter; onLoadMore uses it as the next offset.
     */
    private var currentCount: Int = 0
    /** 头部信息补全任务；新一轮开始前取消上一轮 */
    private var loadJob: Job? = null

    /**
     * Sets the header count from the local summary (0 when there is none), fills blank name, cover
     * and authors from it, and updates the views at once. If cover or name is still blank and a
     * resourceId exists, a coroutine fetches the summary through BookNoteRepository and merges it
     * afterwards.
     */
    private fun checkLocalResource(){
        val bookInfo = SdkInitializer.createSdkConfig().getNoteCountEntity(noteCountEntity.resourceId)
        if(bookInfo == null) {
            noteCountEntity.count = 0
        }
        else {
            noteCountEntity.count = bookInfo.count
            mergeNoteEntity(bookInfo)
        }
        updateHeaderViews()
        // 封面或书名缺失时异步补全头部信息
        if (noteCountEntity.cover.isBlank() ||
                    noteCountEntity.name.isBlank()) {
            val resourceId = noteCountEntity.resourceId
            if (resourceId.isNotEmpty()) {
                Logger.info(TAG,
                    "[BookNoteSummary] local_missing resourceId=$resourceId from=detail_header")
                // loadNotes calls this on every page, so the older fetch is cancelled and only the
                // newest one can write the header.
                loadJob?.cancel()
                loadJob = lifecycleScope.launch(Repo.errorCollector) {
                    // The note summary store (local first, then the network) gives name, cover and authors.
                    val summary = app.booknote.BookNoteRepository().loadSummary(resourceId)?.let { found ->
                        BookNoteCountEntity().apply {
                            name = found.name
                            cover = found.cover
                            authors = found.authors
                        }
                    } ?: return@launch
                    // Skips the merge when the entity's resourceId no longer matches the one that
                    // was fetched.
                    if (noteCountEntity.resourceId != resourceId) return@launch
                    mergeNoteEntity(summary)
                    updateHeaderViews()
                }
                return
            }
        }
    }

    /** 加载笔记数据到适配器 */
    private fun loadNotes(offset: Int, limit: Int) {
        // Reads up to limit notes from offset for this resource and appends them to the adapter.
        val notes = SdkInitializer.createSdkConfig().listNormalResources(
            offset, limit, noteCountEntity.resourceId
        )
        adapter.addItems(notes.toMutableList())
        currentCount = adapter.loadedCount
        // A short page ends paging: with limit 20, getting 20 rows keeps load-more on, and getting
        // 7 turns it off.
        refreshLayout.setEnableLoadMore(notes.size >= limit)
        // Every page load also refreshes the header count and fields.
        checkLocalResource()
    }

    /**
     * 把本地查询到的书籍信息（书名/封面/作者）合并到 [noteCountEntity]。仅在
     * 当前字段为空且新值非空时覆盖。
     */
    private fun mergeNoteEntity(bookInfo: BookNoteCountEntity) {
        if (noteCountEntity.name.isBlank() && bookInfo.name.isNotBlank()) {
            noteCountEntity.name = bookInfo.name
        }
        if (noteCountEntity.cover.isBlank() && bookInfo.cover.isNotBlank()) {
            noteCountEntity.cover = bookInfo.cover
        }
        if (noteCountEntity.authors.isBlank() && bookInfo.authors.isNotBlank()) {
            noteCountEntity.authors = bookInfo.authors
        }
    }

    /** 刷新头部视图 */
    private fun updateHeaderViews() {
        nameTextView.text = noteCountEntity.name
        // The author text comes from authorEntityList and the current language.
        authorTextView.text = AuthorUtils.formatAuthors(
            app.util9.AppUtil.getCurrentLanguage(), noteCountEntity.authorEntityList)
        countTextView.text = String.format(
            getAppString(R.string.format_text_count_note_detail), noteCountEntity.count)
        CoverUtils.loadDefaultCover(
            coverImageView, noteCountEntity.cover)
    }

    /**
     * 弹"加载失败"对话框，重试时执行 [action]。
     */
    fun showLoadFailedDialog(action: () -> Unit) {
        // No prompt once the activity is finishing or destroyed, and none while one is visible, so
        // repeated failures show a single dialog.
        if (isFinishing || isDestroyed) return
        if (loadFailedDialog?.isShowing == true) return
        val builder = d_2.createDefaultOptions(this)
        builder.setTitle(R.string.warm_prompt_title)
        builder.setMessage(R.string.trial_resource_load_failed)
        builder.setNegativeText(R.string.label_cancel)
        builder.setPositiveText(R.string.retry)
        builder.onButtonClickListener = { action() }
        val dialog = PromptDialog(builder)
        loadFailedDialog = dialog
        // Clears the field only while it still holds this dialog, so an older dialog's dismissal
        // cannot drop a newer one's reference.
        dialog.setOnDismissListener {
            if (loadFailedDialog === dialog) loadFailedDialog = null
        }
        runCatching { dialog.show() }
    }

    /**
     * trial book 按需下载：本地已有则直接打开；否则弹「加载中」框并开始下载；
     * 下载信息缺失或网络不可用时弹「加载失败」框并支持重试。
     */
    fun startTrialBookDownloadWithLoading(onComplete: (ResourceDownloadInfo) -> Unit, resourceId: String) {
        Logger.info("BookNoteTrial", "[DL] 进入 startTrialBookDownloadWithLoading: resourceId=$resourceId")
        val info = SdkInitializer.createSdkConfig().findFullOrTrial(resourceId)
        // A null result or a blank fileId counts as missing info and leads to the failure prompt
        // at the end.
        if (info != null && !info.fileId.isNullOrEmpty()) {
            Logger.info("BookNoteTrial",
                "[DL] ResourceDownloadInfo 命中: resourceId=$resourceId fileId=${info.fileId} status=${info.downloadStatus}")
            // 本地文件已存在 → 直接打开
            val existingPath = info.getLocalFilePath()
            // An existing local file skips the network and the dialog: onComplete runs right away.
            if (!existingPath.isNullOrEmpty() && File(existingPath).exists()) {
                Logger.info("BookNoteTrial", "[DL] 本地文件已存在，直接打开: filePath=$existingPath")
                onComplete(info)
                return
            }

            // 无网络：直接弹加载失败框
            if (!AppUtils.isNetworkConnected()) {
                Logger.warn("BookNoteTrial", "[DL] 网络不可用，放弃下载")
                // The retry reruns the whole method, so a file that appeared in the meantime opens
                // directly.
                showLoadFailedDialog {
                    startTrialBookDownloadWithLoading(onComplete, resourceId)
                }
                return
            }

            val fileId = info.fileId!!
            // These three fields record which file and callback the running download belongs to;
            // user cancel, a failed start and onDestroy clear all three together.
            pendingFileId = fileId
            pendingResourceId = resourceId
            pendingCallback = onComplete
            // The manager is created once and reused. The listener is attached on every start.
            val dm = (downloadManager ?: DownloadManager(this).also {
                downloadManager = it
            }).also { it.setListener(downloadListener) }

            // 防重弹：引用非空 + isShowing 双检。
            if (!isFinishing && !isDestroyed && downloadDialog?.isShowing != true) {
                downloadManager?.let { manager ->
                    val dialog = TrialDownloadingDialog(this, manager, fileId) {
                        // 用户主动取消：卸载本屏 listener + 清状态。
                        downloadManager?.setListener(null)
                        pendingFileId = null
                        pendingResourceId = null
                        pendingCallback = null
                    }
                    downloadDialog = dialog
                    runCatching { dialog.show() }
                }
            }

            // A start that throws clears the pending state, closes the loading dialog without
            // animation and offers a retry; a start that returns only logs, and the result is left
            // to the listener.
            lifecycleScope.launch(Repo.errorCollector) {
                runCatching { dm.download(fileId, false) }
                    .onFailure {
                        pendingFileId = null
                        pendingResourceId = null
                        pendingCallback = null
                        dismissDownloadDialog(animated = false)
                        Logger.warn("BookNoteTrial",
                            "[DL] startDownload 失败: resourceId=$resourceId fileId=$fileId msg=${it.message}")
                        showLoadFailedDialog {
                            startTrialBookDownloadWithLoading(onComplete, resourceId)
                        }
                    }
                    .onSuccess {
                        Logger.info("BookNoteTrial",
                            "[DL] startDownload 触发成功，等待 listener: fileId=$fileId")
                    }
            }
            return
        }
        // 缺少下载信息：弹"加载失败"框让用户重试
        Logger.error("BookNoteTrial",
            "[DL] 本地 ResourceDownloadInfo 缺失 (FULL+TRIAL 均空): resourceId=$resourceId")
        showLoadFailedDialog {
            startTrialBookDownloadWithLoading(onComplete, resourceId)
        }
    }

    /**
     * 书不在书架时：先把书加入书架（服务端加入并同步书架列表）并同步书架的资源（试读文件），再按需下载并打开；
     * 加入失败时弹「加载失败」框，重试会重新加入。
     */
    suspend fun startAddBookDownloadInBookDetail(resourceId: String, onComplete: (ResourceDownloadInfo) -> Unit) {
        // CancellationException is rethrown, so a cancelled caller stops instead of showing a
        // prompt. Any other failure in adding or syncing shows the prompt, whose retry relaunches
        // this method in lifecycleScope.
        try {
            SdkInitializer.requireSdk().shelf.addBook(resourceId)
            // The shelf's trial books get their files through the resource sync that the shelf tab runs.
            app.shelf.StartupCoroutine(1).run()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.warn("BookNoteTrial", "[DL] 加入书架失败: resourceId=$resourceId msg=${e.message}")
            showLoadFailedDialog {
                lifecycleScope.launch(Repo.errorCollector) { startAddBookDownloadInBookDetail(resourceId, onComplete) }
            }
            return
        }
        // Reached only after both the add and the sync run returned without throwing.
        startTrialBookDownloadWithLoading(onComplete, resourceId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before the layout is set when redirectIfRestricted reports a redirect.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_book_note_detail_layout)

        // 初始化控件
        scrollView = findViewById(R.id.book_note_detail_NestedScrollView)
        coverImageView = findViewById(R.id.book_note_detail_cover_ImageView)
        nameTextView = findViewById(R.id.book_note_detail_name_TextView)
        authorTextView = findViewById(R.id.book_note_detail_author_TextView)
        countTextView = findViewById(R.id.book_note_detail_note_count_TextView)
        recyclerBinButton = findViewById(R.id.book_note_detail_note_recyclerBin_Button)
        dataRecyclerView = findViewById(R.id.book_note_detail_data_RecyclerView)
        refreshLayout = findViewById(R.id.book_note_detail_RefreshLayout)

        // 绑定事件
        recyclerBinButton.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)

        // 获取Intent参数
        val bookNoteEntityJson = intent.getStringExtra("BookNoteCountEntity")
        if (bookNoteEntityJson != null) {
            noteCountEntity = JsonUtils.json.decodeFromString<BookNoteCountEntity>(bookNoteEntityJson)
        }

        // 初始化适配器
        adapter = BookNoteAdapter(this, noteCountEntity, ::startTrialBookDownloadWithLoading)
        dataRecyclerView.setAdapter(adapter)
        // 将ScrollView滚动到顶部
        scrollView.post { scrollView.scrollTo(0, 0) }

    }

    /** 释放弹窗、下载监听与待处理的下载状态 */
    override fun onDestroy() {
        dismissDownloadDialog(animated = false)
        runCatching { loadFailedDialog?.takeIf { it.isShowing }?.dismiss() }
        loadFailedDialog = null
        // The listener is removed from the binder only while the manager is bound;
        // setListener(null) then clears the manager's own reference.
        downloadManager?.let { dm ->
            val listener = dm.listener
            if (listener != null && dm.isBound) dm.requireBinder().removeDownloadListener(listener)
        }
        downloadManager?.setListener(null)
        downloadManager = null
        pendingCallback = null
        pendingFileId = null
        pendingResourceId = null
        super.onDestroy()
    }

    /** 加载下一页本地笔记 */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Loads synchronously from currentCount: after 40 rows, the next call reads offset 40 with
        // limit 20.
        loadNotes(currentCount, pageSize)
        // Qualified because the parameter shadows the field of the same name.
        this@BookNoteDetailActivity.refreshLayout.closeHeaderOrFooter()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The reload runs in a coroutine on a new MainScope, and the refresh indicator stops once
        // it returns.
        MainScope().launch(Repo.errorCollector) {
            onReloadLocalData(null)
            refreshLayout.finishRefresh()
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // 回收站
            recyclerBinButton -> NotesRecycleFragment().apply {
                arguments = Bundle().apply {
                    putString("ResourceId", noteCountEntity.resourceId)
                }
            }.also {
                it.show(supportFragmentManager, "NoteRecycleBinDialog")
                // Notes restored from the bin show up because the list reloads.
                it.onNotesRestored = { onReloadLocalData(null) }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncNoteData(noteMergedEvent: NoteSyncEvent?) {
        onReloadLocalData(null)
    }

    /** 清空列表并按已加载条数（至少一页）重新加载本地笔记 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReloadLocalData(noteMergedEvent: NoteMergedEvent?) {
        // Keeps the current depth: 45 loaded rows reload as one query of 45, while 3 rows reload
        // as 20.
        val latestCount = max(adapter.loadedCount, pageSize)
        adapter.clear()
        loadNotes(0, latestCount)
    }

    override fun onResume() {
        super.onResume()
        onReloadLocalData(null)
    }
}
