/*
 * Shows a book reader screen. onCreate finds the views and may hold a screen wake lock. It then
 * opens the book file and builds a nested table of contents on a worker thread, and back on the UI
 * thread it calls setupReader or, if opening failed, shows a confirm dialog. setupReader wires the
 * page and toolbar listeners, schedules the toolbar auto-hide as handler message 0, loads notes
 * from the intent and checks for a pending resource update. EventBus subscribers redraw pages and
 * notes when note data changes, onPause saves progress and reading time, and the companion
 * launches the screen through a coroutine and keeps one needSync flag for all instances.
 */
package com.pelnetec.talnenia.ui.read

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.view.KeyEvent
import android.view.View
import com.microsoft.clarity.bc.a0
import com.microsoft.clarity.gc.h
import com.microsoft.clarity.gc.k
import com.microsoft.clarity.gc.r
import com.microsoft.clarity.gc.y
import com.microsoft.clarity.j4.f
import com.microsoft.clarity.kb.i
import com.microsoft.clarity.kb.j
import com.microsoft.clarity.kb.l
import com.microsoft.clarity.kb.StringIds
import com.microsoft.clarity.lb.g
import com.microsoft.clarity.rc.o
import com.microsoft.clarity.rc.t0
import com.pelnetec.talnenia.base.CoroutineContextProvider
import com.pelnetec.talnenia.base.RootActivity
import com.pelnetec.talnenia.constants.DownloadStatus
import com.pelnetec.talnenia.entity.BookCatalogEntity
import com.pelnetec.talnenia.entity.resource.ResourceDownloadInfo
import com.pelnetec.talnenia.tools.download.ResourceDownloader
import com.pelnetec.talnenia.ui.read.widgets.BookReadToolLayout
import com.pelnetec.talnenia.ui.read.widgets.OptionLinkJumpBackLayout
import com.pelnetec.talnenia.ui.service.SyncDataService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class BookReadActivity : RootActivity() {

    /**
     * Set only when the IsLockScreen preference is true; while it stays null, the onResume and
     * onPause checks do nothing.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    private lateinit var toolLayout: BookReadToolLayout
    private lateinit var viewPager: BookReadViewPager
    private lateinit var linkBackLayout: OptionLinkJumpBackLayout
    private lateinit var maskView: View

    private var resourceId: String = ""
    private var bookId: String = ""
    private var bookKey: String = ""
    /**
     * Read only by buildCatalog, which stores currentPage + 1 as text in each entry's desc; this
     * class never assigns it.
     */
    private var currentPage: Long = 0L
    /**
     * Either replaced by a buildCatalog result or refilled from the cached list;
     * showContentsDialog does nothing while it is empty.
     */
    private var tocItems = ArrayList<BookCatalogEntity>()
    /**
     * Cursor into the flat item list, shared by every recursive buildCatalog call; a fresh build
     * must start with it at 0, which is why reloadBook resets it.
     */
    private var tocIndex: Int = 0
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so the next
     * showLoading builds a new dialog.
     */
    private var aloading: com.microsoft.clarity.k4.b? = null

    private lateinit var pageAdapter: ReadPageAdapter

    /**
     * Any message hides the toolbar, mask and status bar, but only while the title layout is
     * visible. setupReader sends message 0 after 3000 ms and jumpToLink after 1000 ms, and taps
     * remove it, so a touch cancels a pending hide.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (toolLayout.commTitleLayout.visibility == View.VISIBLE) {
                toolLayout.hideToolbar()
                maskView.visibility = View.GONE
                toolLayout.setStatusBarVisible(this@BookReadActivity, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(j.n)
        toolLayout = this.findViewById(i.x2)
        viewPager = this.findViewById(i.b0)
        linkBackLayout = this.findViewById(i.S0)
        maskView = this.findViewById(i.y1)
        toolLayout.setStatusBarVisible(this, true)

        // The stored flag defaults to false. When it is set, a bright-screen wake lock is acquired
        // without a timeout, released in onPause and acquired again in onResume.
        val useScreenLock = com.microsoft.clarity.a5.a_2.d.b().c("IsLockScreen", false)
        if (useScreenLock) {
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TalneNia")
            wakeLock?.acquire()
        }

        pageAdapter = ReadPageAdapter(this, viewPager)

        setGestureEnabled(false)

        // Can't be cancelled by the user; the runOnUiThread block dismisses it whichever branch
        // runs.
        val progressDialog =
            com.microsoft.clarity.k4.b.c
                .a(this)
                .i(false)
                .k(false)
                .j(y.c(StringIds.I1))
                .a()

        progressDialog.show()

        bookId = intent.getStringExtra("BookId") ?: ""

        // Opening the book and building the catalog run off the main thread; views are only
        // touched inside the runOnUiThread block.
        Thread {

            val bookFilePath = intent.getStringExtra("BookFilePath") ?: ""
            bookKey = intent.getStringExtra("BookKey") ?: ""

            val openOk = pageAdapter.openBook(bookFilePath, bookKey, bookId)

            // load book catalog
            if (bookFilePath.contains("nidoottae_cclm_20")) {
                // Only for this path is the catalog cached in the shared list from d(). A
                // non-empty cache is copied instead of rebuilt, otherwise the fresh build is added
                // to the cache.
                if (com.microsoft.clarity.sc.d.a.d().size > 0) {
                    tocItems.clear()
                    tocItems.addAll(com.microsoft.clarity.sc.d.a.d())
                } else {
                    tocItems = this.buildCatalog(1, true, com.microsoft.clarity.sc.d.a.p())
                    // Adds only while the cache is still empty, so it never holds two copies of
                    // the catalog.
                    if (com.microsoft.clarity.sc.d.a.d().size == 0) {
                        com.microsoft.clarity.sc.d.a.d().addAll(tocItems)
                    }
                }
            } else {
                tocItems = this.buildCatalog(1, true, com.microsoft.clarity.sc.d.a.p())
            }
            runOnUiThread {
                if (openOk) {
                    this.setupReader()
                } else {
                    // When opening fails, setupReader never runs, so no listeners or notes are set
                    // up on this screen.
                    showConfirmDialog(this, ConfirmClickListener(this))
                }
                progressDialog.dismiss()
            }
        }.start()
    }

    override fun onDestroy() {
        pageAdapter.getRenderer().release()
        com.microsoft.clarity.sc.d.a.z(false)
        super.onDestroy()
    }

    /**
     * Turns a flat, level-tagged list into a tree. An item at nLevel starts a new entry, a deeper
     * item recurses at nLevel + 1 and attaches the result to the latest entry, and a shallower
     * item ends this level. Example with levels [1,2,2,1]: the level-2 call takes indices 1 and 2,
     * sees level 1 at index 3, steps tocIndex back to 2 and returns; the outer loop increments to
     * 3 and adds a second top entry, giving two roots, the first with two children.
     */
    private fun buildCatalog(nLevel: Int, bChapter: Boolean, tocItem: ArrayList<com.microsoft.clarity.uc.c>): ArrayList<BookCatalogEntity> {

        // The size is only an initial capacity hint; the list still grows as needed.
        val tocList = ArrayList<BookCatalogEntity>(tocItem.size - tocIndex)
        var tocEntity = BookCatalogEntity()

        while (tocIndex < tocItem.size) {

            val item = tocItem[tocIndex]

            if (item.b() == nLevel) {
                // 章
                tocEntity = BookCatalogEntity()
                tocEntity.name = item.d()
                tocEntity.level = nLevel
                tocEntity.desc = (currentPage + 1).toString()
                tocEntity.path = item.a()
                tocEntity.pathIndex = com.microsoft.clarity.sc.d.a.h(item.c())
                tocEntity.expand = false
                tocList.add(tocEntity)

            } else if (item.b() > nLevel) {

                // With bChapter true, expanded state moves upward: an entry is marked expanded
                // when any direct child is expanded.
                tocEntity.subCatalogList = this.buildCatalog(nLevel + 1, bChapter, tocItem)
                if (tocEntity.subCatalogList?.isNotEmpty() == true && bChapter) {
                    val list = tocEntity.subCatalogList
                    list?.let {
                        for (subTocEntity in it) {
                            if (subTocEntity.expand) {
                                tocEntity.expand = true
                                break
                            }
                        }
                    }
                }
            } else {
                // Steps back one so the caller's tocIndex++ lands on this shallower item again
                // instead of skipping it.
                tocIndex -= 1
                return tocList
            }

            tocIndex++
        }

        return tocList
    }

    private fun dismissLoading() {
        if (aloading != null && aloading!!.isShowing) {
            aloading!!.dismiss()
            aloading = null
        }
    }

    /**
     * Reuses the existing dialog and only shows it if it is hidden, so repeated calls don't stack
     * dialogs.
     */
    private fun showLoading() {
        if (aloading == null) {
            aloading = com.microsoft.clarity.k4.b.c.a(this).j(y.c(StringIds.q1)).k(false).a()
        }
        if (!aloading!!.isShowing) {
            aloading!!.show()
        }
    }

    /**
     * Must run on the UI thread after openBook has succeeded, since it binds the adapter and reads
     * the intent extras.
     */
    fun setupReader() {

        viewPager.setAdapter(pageAdapter)
        pageAdapter.setOnViewClickListener(object : f {
            override fun a(view: View, tag: String, data: Any?) {
                // For INNER_JUMP, data must be a String link. The back bar is titled with
                // currentPageNumber() - 1 (page 12 gives 11) before jumping, so it shows the
                // position being left.
                if (tag == "INNER_JUMP") {
                    linkBackLayout.visibility = View.VISIBLE
                    toolLayout.resetScopeOptions()
                    linkBackLayout.setLastReadProgress(toolLayout.lastHistory)
                    val backTitle = String.format(y.c(StringIds.v), pageAdapter.currentPageNumber() - 1)
                    linkBackLayout.setBackTitle(backTitle)
                    this@BookReadActivity.jumpToLink(data as String)
                } else {
                    // 進入文章內容
                    if (toolLayout.commTitleLayout.visibility == View.VISIBLE) {
                        // Any tap other than a link jump hides a visible toolbar.
                        toolLayout.hideToolbar()
                        maskView.visibility = View.GONE
                        toolLayout.setStatusBarVisible(this@BookReadActivity, false)
                    } else if ("HideToolBar" == tag) {
                        return
                    } else {
                        // 點擊下方分割線下方空白處，不會自動消失
                        toolLayout.setStatusBarVisible(this@BookReadActivity, true)
                        toolLayout.showToolbar()
                        maskView.visibility = View.VISIBLE
                    }
                    // Drops the pending auto-hide so it can't act on a toolbar the user has just
                    // shown or hidden.
                    handler.removeMessages(0)
                }
            }
        })

        pageAdapter.bindToolLayout(toolLayout)

        val fontFile = File(k.a.d())
        if (!fontFile.exists()) {
            r.a.a(k.a.d(), l.a)
        }

        toolLayout.setOnViewClickListener(mToolListener)
        linkBackLayout.onViewClickListener = mToolListener

        // First auto-hide of the toolbar after 3000 ms, unless a tap removes message 0 before
        // then.
        handler.sendEmptyMessageDelayed(0, 3000)

        // 塞入高亮筆記
        resourceId = intent.getStringExtra("ResourceId") ?: ""

        bookKey = intent.getStringExtra("BookKey") ?: ""
        // Runs after resourceId is read, because loadNotes receives it.
        loadBookNotes()

        // Auto download when import data update
        this.downloadIfUpdate(resourceId)

        val jumpStep = intent.getStringExtra("jumpStep")
        // equals on a nullable String returns false for a missing extra. post queues the click
        // behind the current setup work.
        if (jumpStep.equals("openBookMark")) {
            toolLayout.post { toolLayout.bookNoteImageView.performClick() }
        }

        h.a.h(
            "V1_Book_Open",
            "ResourceId",
            resourceId,
        )
    }

    /**
     * The NoteEntity JSON may be null when the caller passed no notes.
     */
    private fun loadBookNotes() {
        val jsonStr = intent.getStringExtra("NoteEntity")
        pageAdapter.loadNotes(bookId, resourceId, jsonStr)
    }

    /**
     * Reopens a file under another id on a worker thread. The cached catalog list is cleared and
     * tocIndex is reset first, since buildCatalog reads from tocIndex onward and the onCreate path
     * reuses a non-empty cache.
     */
    private fun reloadBook(filePath: String, fileId: String) {
        val progressDialog =
            com.microsoft.clarity.k4.b.c
                .a(this)
                .i(false)
                .k(false)
                .j(y.c(StringIds.I1))
                .a()
        progressDialog.show()
        Thread {
            com.microsoft.clarity.sc.d.a.d().clear()
            tocIndex = 0
            pageAdapter.openBook(filePath, bookKey, fileId)
            tocItems = this.buildCatalog(1, true, com.microsoft.clarity.sc.d.a.p())
            runOnUiThread {
                loadBookNotes()
                progressDialog.dismiss()
                com.microsoft.clarity.b5.ToastHelper.c(StringIds.B0)
            }
        }.start()
    }

    /**
     * Exceptions from notifyDataSetChanged are swallowed so refreshNotes still runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncNoteData(dataInit: com.microsoft.clarity.bc.s?) {
        // Errors while refreshing the pages are ignored
        try {
            pageAdapter.notifyDataSetChanged()
        } catch (ignore: java.lang.Exception) {
        }

        pageAdapter.refreshNotes()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitDialog(dataInit: com.microsoft.clarity.bc.c) {
        // Hides the status bar again after a dialog closes, but only while the toolbar is hidden,
        // so an open toolbar keeps it.
        if (toolLayout.commTitleLayout.visibility == View.GONE) {
            toolLayout.setStatusBarVisible(this@BookReadActivity, false)
        }
    }

    /**
     * 當有筆記修改需要重新繪製的時候呼叫
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeBookDataEvent(dataInit: com.microsoft.clarity.bc.b) {
        // Errors while refreshing the pages are ignored
        try {
            pageAdapter.notifyDataSetChanged()
        } catch (ignore: java.lang.Exception) {
        }
        pageAdapter.refreshNotes()
    }

    override fun onResume() {
        super.onResume()
        // Acquires again the lock that onPause released.
        if ((wakeLock != null) && !wakeLock!!.isHeld) {
            wakeLock!!.acquire()
        }
    }

    override fun onPause() {
        super.onPause()
        if ((wakeLock != null) && wakeLock!!.isHeld) {
            wakeLock!!.release()
        }

        // Progress is saved before the refresh event is posted and before reading time is
        // recorded.
        pageAdapter.saveReadProgress()

        // 重新整理筆記資料
        EventBus.getDefault().post(com.microsoft.clarity.bc.h())

        // 同步其他筆記至 DB
        if (needSync) {
            // needSync lives in the companion, so any caller of setNeedSync affects this screen.
            // It is reset after starting the service, so later pauses start it only if the flag is
            // set again.
            val intent = Intent(this, SyncDataService::class.java)
            this.startService(intent)
            needSync = false
        }

        this.saveReadDuration()
    }

    override fun skipsImmersionBar(): Boolean {
        return true
    }

    /**
     * Shared by the tool layout and the link-back layout. The type of data depends on the tag: Int
     * for font style, font size and slider progress, the scope object for the scope tags. Tags not
     * listed here are ignored.
     */
    private val mToolListener = object : f {
        override fun a(view: View, tag: String, data: Any?) {
            when (tag) {
                "CONTENT", "CLICK_TOOL_TITLE" -> {
                    // 顯示目錄
                    this@BookReadActivity.showContentsDialog()
                }

                "FONT_STYLE" -> {
                    // 切換不同字體
                    pageAdapter.setFontStyle(data as Int)
                }

                "FONT_SIZE" -> {
                    // 調整字體大小
                    pageAdapter.setFontSize(data as Int)
                }

                "SCOPE_PROGRESS" -> {
                    // 調整滑桿
                    val progress = data as Int
                    // The jump title is updated from the same progress value before the jump.
                    toolLayout.setJumpTitle(pageAdapter.getProgressTitle(progress))
                    pageAdapter.jumpToProgress(progress, 0)
                }

                "BOOK_MARK" ->                 // 切換標記記筆
                    pageAdapter.toggleBookMark()

                "BOOK_NOTE" ->                 // 點擊進入筆記列表
                    this@BookReadActivity.showBookNoteDialog()

                "CLICK_TOOL_LAYOUT" ->                 // 點擊工具列，阻斷 Handler hideToolbar Timer
                    handler.removeMessages(0)

                "TAG_THEME_BLACK", "TAG_THEME_WHITE" -> {
                    // 切換背景色模式
                    pageAdapter.saveReadProgress()
                    // The reading position is saved before the theme event is posted.
                    EventBus.getDefault().post(a0())
                }

                "TAG_SCOPE_FINISH", "TAG_SCOPE_REVOKE" -> {
                    // 高亮筆記新增或更新，重新繪製
                    val scope = data as com.microsoft.clarity.yc.b
                    pageAdapter.jumpToRange(scope.b(), scope.a())
                }
            }
        }
    }

    /**
     * The volume keys turn pages and return true, so the event is consumed and does not reach the
     * super call; all other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                pageAdapter.previousPage()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                pageAdapter.nextPage()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Blocks a second contents dialog; the dismiss listener sets it back to false.
     */
    private var contentsDialogShowing = false

    private fun showContentsDialog() {
        if (contentsDialogShowing) return
        if (tocItems.isEmpty()) {
            return
        }

        com.microsoft.clarity.gc.c.a.c(this)
        contentsDialogShowing = true
        val contentsDialog = ContentsDialogFragment(pageAdapter.currentPath(), tocItems)
        contentsDialog.setOnLinkClickListener { link ->
            if (link.isNotEmpty()) {
                // Empty links are ignored and the dialog stays open.
                this@BookReadActivity.jumpToLink(link)
                contentsDialog.m()
            }
        }
        contentsDialog.setOnDismissListener { contentsDialogShowing = false }
        contentsDialog.y(this.supportFragmentManager, "ContentsDialog")
    }

    private fun jumpToLink(link: String) {
        // After the jump, the toolbar hides after 1000 ms unless a tap cancels it.
        pageAdapter.jumpToLink(link, -1)
        toolLayout.resetScopeOptions()
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Records the duration, then reads the stored value for resourceId (default 0). A value of 3
     * or more is reported, and l is called only if the report returns true; a smaller value goes
     * straight to l without reporting.
     */
    private fun saveReadDuration() {
        pageAdapter.recordReadDuration()
        val resDurationDB = com.microsoft.clarity.a5.a_2.d.b()
        val dur = resDurationDB.e(resourceId, 0)
        if (dur >= 3) {
            val datas = arrayOf("ResourceId", resourceId, "Duration", dur.toString())
            val sent = h.a.h("V1_Book_Read_Duration", *datas)
            if (sent) {
                resDurationDB.l(resourceId)
            }
        } else {
            resDurationDB.l(resourceId)
        }
    }

    /**
     * Check if import data is updated, need to update them
     */
    private fun downloadIfUpdate(resourceId: String) {
        // 確認資源是否["已經下載"且需要更新]
        val downloadInfo = g.a.d().A(resourceId)
        // Only UPDATE status opens the dialog; a null record or any other status does nothing.
        if (downloadInfo != null) {
            if (downloadInfo.downloadStatus == DownloadStatus.UPDATE) {
                showDownloadDialog(downloadInfo, false)
            }
        }
    }

    /**
     * fromDisableToRead picks the texts, and only the false branch also calls V. DownloadCallback
     * receives the downloader, the record and this activity.
     */
    private fun showDownloadDialog(
        downloadInfo: ResourceDownloadInfo,
        fromDisableToRead: Boolean,
    ) {
        val resourceDownloader = ResourceDownloader(this)
        val builder = com.microsoft.clarity.k4.a_2.j.a(this)
        if (fromDisableToRead) {
            builder.J(StringIds.I0)
            builder.T(StringIds.A1)
            builder.G(StringIds.e3)
        } else {
            builder.V(StringIds.c4)
            builder.J(StringIds.f0)
            builder.T(StringIds.A1).G(StringIds.Q3)
        }
        builder.F(true)
            .D(if (com.microsoft.clarity.lb.a_2.a.c()) com.microsoft.clarity.kb.g.w else com.microsoft.clarity.kb.g.d)
            .Q(
                DownloadCallback(
                    resourceDownloader,
                    downloadInfo,
                    this,
                ),
            ).a()
            .show()
    }

    /**
     * BookId and ResourceId reach the note dialog as arguments; its callback passes a range to
     * jumpToRange before m is called on the dialog.
     */
    private fun showBookNoteDialog() {
        val noteDialog = o()

        val bundle = Bundle()
        bundle.putString("BookId", bookId)
        bundle.putString("ResourceId", resourceId)
        noteDialog.arguments = bundle

        noteDialog.J(
            object : t0 {
                override fun a(
                    nSp: Int,
                    nEp: Int,
                ) {
                    pageAdapter.jumpToRange(nSp, nEp)

                    noteDialog.m()
                }
            },
        )

        noteDialog.y(supportFragmentManager, "BookNoteAndMarkDialog")
    }

    companion object {
        /**
         * Shared by all instances: set through setNeedSync, read and reset in onPause.
         */
        private var needSync = false

        fun openBook(
            context: Context,
            bookId: String?,
            resourceId: String?,
            bookKey: String?,
            jsonStr: String? = null,
        ) {
            // An empty jumpStep means setupReader will not open the bookmark view.
            openBookWithStep(context, bookId, resourceId, bookKey, jsonStr, "")
        }

        fun openBookWithStep(
            context: Context,
            bookId: String?,
            resourceId: String?,
            bookKey: String?,
            jsonStr: String? = null,
            jumpStep: String = "",
        ) {
            if (com.microsoft.clarity.lb.a_2.a.e()) return

            // All arguments, including jumpStep, are handed to OpenBookCoroutine as the coroutine
            // body.
            MainScope().launch(
                CoroutineContextProvider.provide(),
                block = OpenBookCoroutine(resourceId, bookKey, context, bookId, jsonStr, jumpStep),
            )
        }

        fun setNeedSync(sync: Boolean) {
            needSync = sync
        }

        /**
         * The positive callback is wrapped in ConfirmDialogListener and passed to R.
         */
        private fun showConfirmDialog(
            context: Context,
            positive: (Any?) -> Unit,
        ) {
            com.microsoft.clarity.k4.a_2
                .j
                .a(context)
                .J(StringIds.I3)
                .U(y.c(StringIds.y1))
                .R(
                    ConfirmDialogListener(
                        listener = positive,
                    ),
                ).E(false)
                .X(false)
                .D(com.microsoft.clarity.kb.g.w)
                .a()
                .show()
        }
    }
}
