/*
 * Shows a full-screen drawer with a notes list and a bookmarks list stacked in one container, and
 * two tabs switch between them. onCreate reads the arguments that decide whether the tab row is
 * hidden (PathIndex) and whether only bookmarks are shown. onCreateView builds both lists and
 * copies noteListener and rxContext into their adapters, so the caller must set those before the
 * view is created. The container's top margin follows the status-bar and cutout insets through
 * applyTopMargin. Closing runs a 300 ms fade-and-slide and then a posted runnable, and onDismiss
 * forwards to onDismissCallback.
 */
package com.pelnetec.talnenia.ui.read

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import bookmarks.BookMarkController
import app.analytics.AutofillViewBridge
import com.ralterix.lib.layout.SmartRefreshLayout
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.ui4.FullScreenDialogFragment
import listeners.BookMarkItemAction
import app.analytics.DisplayTarget

class NoteMarkFragment : FullScreenDialogFragment(), View.OnClickListener {

    lateinit var maskView: View
    lateinit var closeImageView: ImageView
    lateinit var markTextView: TextView
    lateinit var noteTextView: TextView
    lateinit var tabContainerLayout: LinearLayout
    lateinit var rootContainerLayout: LinearLayout

    /**
     * Book id from the "ResourceId" argument; onCreate dereferences it with !!, so the argument
     * has to be present.
     */
    var resourceId = ""
    /**
     * True when the "PathIndex" argument is 0 or more, and the default of -1 stands for absent;
     * for example, PathIndex 3 gives true and hides the tab row in onCreateView.
     */
    var hasPathIndex = false
    /**
     * 抽屉被关闭回调
     */
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Set only when bookmarkOnly is false, so any code that may touch it in the bookmark-only case
     * checks isInitialized first, as selectTab does.
     */
    lateinit var notesFragment: BookNotesView
    lateinit var bookMarkFragment: BookMarkController
    /**
     * Not kept in the saved state and copied into the note and bookmark adapters only in
     * onCreateView, so it has to be assigned before the view is created; a recreated instance
     * without it closes itself.
     */
    var noteListener: LocationCallback? = null
    /** Hears a delete in either list (the reader's view events); handed on as noteListener is. */
    var rxContext: ui.base.ViewEventListener? = null
    /**
     * From the "bookmark_only" argument; a missing argument reads as false, which gives both tabs.
     */
    var bookmarkOnly: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resourceId = arguments?.getString("ResourceId")!!
        hasPathIndex = (arguments!!.getInt("PathIndex", -1) >= 0)
        bookmarkOnly = arguments?.getBoolean("bookmark_only") == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 重建后缺少 noteListener 时直接关闭
        if (savedInstanceState != null && noteListener == null) {
            // Returning null gives the dialog no content view; dismissAllowingStateLoss avoids the
            // exception a plain dismiss can throw once state has been saved.
            dismissAllowingStateLoss()
            return null
        }
        val view = inflater.inflate(R.layout.activity_book_note_mark_layout, container, false)
        maskView = view.findViewById(R.id.book_note_mask_View)
        closeImageView = view.findViewById(R.id.book_note_close_ImageView)
        markTextView = view.findViewById(R.id.book_note_bookmark_TextView)
        noteTextView = view.findViewById(R.id.book_note_bookNote_TextView)
        tabContainerLayout = view.findViewById(R.id.book_note_tab_container_layout)
        rootContainerLayout = view.findViewById(R.id.book_note_root_container_layout)

        // Notes starts as the selected tab; selectTab at the end of this method sets the final
        // state, including the bookmark-only case.
        noteTextView.isSelected = true

        view.fitsSystemWindows = false
        val statusHeight = resources.getDimensionPixelSize(R.dimen.top_title_height)

        // Sets the margin from the title height alone so the layout is right before any insets
        // arrive; for example, a 48 px title height and a 24 px status-bar inset later give a 72
        // px top margin.
        applyTopMargin(statusHeight, this, 0)
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout()).top
            applyTopMargin(statusHeight, this, topInset)
            // The insets are returned unconsumed so child views still receive them.
            insets
        }
        view.post(ShelfComposables(1, view))

        maskView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        noteTextView.setOnClickListener(this)
        markTextView.setOnClickListener(this)

        if (hasPathIndex) {
            tabContainerLayout.visibility = View.GONE
        }

        // Same value as resourceId, read again from the arguments.
        val bookId = arguments?.getString("ResourceId")!!

        if (!bookmarkOnly) {
            // 仅书签模式下不创建笔记列表
            notesFragment =
                BookNotesView(
                    requireActivity(),
                    requireArguments()
                )
            // The listener reaches the notes adapter only if it was assigned before this point.
            noteListener?.let { notesFragment.noteAdapter.noteListener = it }
            notesFragment.noteAdapter.rxContext = rxContext
            rootContainerLayout.addView(notesFragment.rootView)
        }

        // 书签模式下隐藏笔记 Tab
        noteTextView.visibility = if (bookmarkOnly) View.GONE else View.VISIBLE

        val hostActivity = requireActivity()
        // Every view and the adapter are assigned to the controller before loadData is called, and
        // the controller also serves as the refresh and load-more listener of the refresh layout.
        val controller = BookMarkController()
        controller.activity = hostActivity
        controller.bookId = bookId
        controller.rxContext = rxContext
        val bookMarkAdapter = BookMarkAdapter(controller)
        controller.adapter = bookMarkAdapter
        // Inflated with a null parent, so the root's layout params come from the addView call on
        // the container below.
        val markRootView = hostActivity.layoutInflater.inflate(R.layout.fragment_book_mark_layout, null)
        controller.rootView = markRootView
        controller.bookMarkList = ArrayList()
        val recyclerView: CustomRecyclerView = markRootView.findViewById(R.id.book_mark_data_RecyclerView)
        controller.recyclerView = recyclerView
        controller.noDataLayout = markRootView.findViewById(R.id.book_mark_no_data_LinearLayout)
        val refreshLayout: SmartRefreshLayout = markRootView.findViewById(R.id.book_mark_SmartRefreshLayout)
        controller.refreshLayout = refreshLayout
        refreshLayout.setOnRefreshListener(controller)
        refreshLayout.setOnLoadMoreListener(controller)
        recyclerView.adapter = bookMarkAdapter
        controller.loadData()
        bookMarkAdapter.itemClickListener = BookMarkItemAction(10, controller)
        bookMarkFragment = controller
        noteListener?.let { controller.adapter.noteListener = it }
        // Both list roots share rootContainerLayout, and selectTab only toggles which one is
        // visible.
        rootContainerLayout.addView(bookMarkFragment.rootView)
        // Index 0 shows notes and 1 shows bookmarks; bookmark-only mode opens on 1 because there
        // is no notes list.
        selectTab(if (bookmarkOnly) 1 else 0)

        // 在 Clarity 录制中遮盖该视图
        Clarity.maskView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Posting defers the runnable until a later main-thread turn, after the view has been
        // attached.
        rootContainerLayout.post(DispatchOrder(0, this))
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 抽屉关闭时通知回调
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Runs only once the dialog has a window.
        dialog?.window?.let { window ->
            // 确保遮罩层透明，不会遮挡阅读器内容
            window.setDimAmount(0f)
            val sink = LoggerHolder.instance
            val source = DisplayTarget.NOTE_PANEL
            // The check keeps the whole log call, with its context and window-state fill lambda,
            // from running while the logger is disabled.
            if (sink.enabled) {
                sink.log(
                    "reader.chrome.applied",
                    level = LogLevel2.DEBUG,
                    context = DiagnosticContext(bookId = resourceId).copy(source = source.id),
                    fill = { AutofillViewBridge.recordWindowState(window, null, null, it) },
                )
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // A tap on the mask outside the panel and a tap on the close icon both close with the
            // animation.
            maskView, closeImageView -> hideWithAnimation()
            noteTextView -> selectTab(0)
            markTextView -> selectTab(1)
        }
    }

    /**
     * Fades the mask and slides the panel down by its own height; for example, a 900 px tall panel
     * ends at translationY 900, fully below where it started.
     */
    fun hideWithAnimation() {
        val alphaAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f).apply {
            duration = 300
        }
        alphaAnimator.start()

        val translateAnimator =
            ObjectAnimator.ofFloat(rootContainerLayout, "translationY", 0f, rootContainerLayout.height.toFloat())
                .apply {
                    duration = 300
                    addListener(object : android.animation.AnimatorListenerAdapter() {})
                }
        // The follow-up runnable is delayed by the same 300 ms as both animators so that it runs
        // once they end, which means the three durations must change together.
        translateAnimator.start()

        // 等待动画时长后再执行
        Handler().postDelayed(DispatchOrder(1, this), 300)
    }

    /**
     * Shows one list and hides the other: 0 selects notes and any other value selects bookmarks.
     * Branch 0 reads notesFragment without a check, which holds because the notes tab is hidden,
     * and never selected in onCreateView, when bookmarkOnly is true.
     */
    fun selectTab(i: Int) {
        if (i == 0) {
            noteTextView.isSelected = true
            markTextView.isSelected = false
            notesFragment.rootView.visibility = View.VISIBLE
            bookMarkFragment.rootView.visibility = View.GONE
        } else {
            noteTextView.isSelected = false
            markTextView.isSelected = true
            if (::notesFragment.isInitialized) {
                notesFragment.rootView.visibility = View.GONE
            }
            bookMarkFragment.rootView.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * 将根容器的 topMargin 设为基础边距与额外位移之和（负值按 0 计），仅在数值变化时回写。
         */
        fun applyTopMargin(baseMargin: Int, fragment: NoteMarkFragment, offset: Int) {
            // Negative inputs count as 0; for example, base 48 with offset -10 gives 48, and base
            // 48 with offset 24 gives 72.
            val normalizedBase = if (baseMargin < 0) 0 else baseMargin
            val normalizedOffset = if (offset < 0) 0 else offset
            val targetMargin = normalizedBase + normalizedOffset
            val oldParams = fragment.rootContainerLayout.layoutParams
            val lp = oldParams as? ViewGroup.MarginLayoutParams
            // Assigning layoutParams requests a new layout, so it is skipped when the margin is
            // already right; params that are not MarginLayoutParams are left unchanged.
            if (lp != null && lp.topMargin != targetMargin) {
                lp.topMargin = targetMargin
                fragment.rootContainerLayout.layoutParams = lp
            }
        }
    }
}
