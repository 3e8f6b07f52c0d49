/*
 * Shows a reader's catalogue as a full-screen dialog with two pager tabs: a book-contents page,
 * built as a BookCatalogFragment that gets the current path, and a Bible-contents page held in
 * tabState. onCreate reads the path argument and takes the catalogue list from the host activity.
 * onViewCreated collapses that list, builds the book page, wires tabState to the back-press holder
 * and the navigator, and then attaches the pager adapter. Clicks on the tabs go through selectTab,
 * which keeps the selected labels, the choice between title and tab bar, and the pager page in
 * step. When the host has no Bible references, the Bible title is shown in place of the tab bar.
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

import androidx.viewpager.widget.ViewPager

import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.DismissHandler
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.ui4.FullScreenDialogFragment
import dispatch.BackPressHolder
import com.pelnetec.talnenia.entity.BookCatalogEntity as CatalogItem
import app.holder.DispatchHolder
import androidx.core.view.ViewCompat
import app.ui.sheet.SheetAction

class BookCatalogFragment2 : FullScreenDialogFragment(), View.OnClickListener {


    /**
     * Comes from the "arg_current_path" argument and is empty when that argument is missing; it is
     * handed unchanged to the book page.
     */
    var currentPath = ""
    lateinit var maskView: View
    lateinit var closeImageView: ImageView
    lateinit var backImageView: ImageView
    lateinit var bookContentsTextView: TextView
    lateinit var bibleContentsTextView: TextView
    lateinit var bibleTitleTextView: TextView
    lateinit var tabContainerLayout: LinearLayout
    lateinit var viewPager: ViewPager
    lateinit var rootContainerLayout: LinearLayout

    /**
     * Stays null until onViewCreated runs, and is replaced by a new instance each time the view is
     * created.
     */
    var bookListFragment: BookCatalogFragment? = null
    /**
     * Created together with this fragment. Its host and navigator are set in onViewCreated, and
     * selectTab reads its level to choose between the title and the tab bar.
     */
    val tabState = BibleCatalogFragment()

    var catalogItems: ArrayList<CatalogItem> = arrayListOf()
    /** The catalog's link handler, handed to the nested catalog pages: the reader (first) and this panel (second). */
    val dataSource: DispatchHolder by lazy { DispatchHolder(activity, this) }
    /**
     * Called on every dismiss, after the base class has handled it.
     */
    var dismissListener: DismissHandler? = null
    val backPressRunnable: BackPressHolder = BackPressHolder(8, this)

    companion object {
        // Recursively sets expanded to false on each item and on every descendant. A null or empty
        // children list ends the descent at that item, so a fully expanded book > chapter >
        // section tree comes out fully collapsed.
        fun collapseAll(items: ArrayList<CatalogItem>) {
            for (item in items) {
                item.expanded = false
                if (!item.children.isNullOrEmpty()) {
                    collapseAll(item.children!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default "" covers a missing key, and the elvis operator covers null arguments.
        currentPath = arguments?.getString(
            "arg_current_path",
            ""
        ) ?: ""
        // 从 Host Activity 获取目录数据
        (activity as? ReaderHost)?.let { host ->
            catalogItems = (host as ReadiumReaderActivity).catalogList
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_book_catalog_layout, container, false).apply {
            // 绑定控件
            maskView = findViewById(R.id.catalog_tool_mask_View)
            closeImageView = findViewById(R.id.catalog_tool_close_ImageView)
            backImageView = findViewById(R.id.catalog_tool_back_ImageView)
            bookContentsTextView = findViewById(R.id.catalog_tool_book_contents_TextView)
            bibleContentsTextView = findViewById(R.id.catalog_tool_bible_contents_TextView)
            bibleTitleTextView = findViewById(R.id.catalog_tool_bible_title_TextView)
            tabContainerLayout = findViewById(R.id.catalog_tool_tab_container_layout)
            viewPager = findViewById(R.id.catalog_tool_ViewPager)
            rootContainerLayout = findViewById(R.id.catalog_tool_root_container_layout)

            // 初始选中第一个 tab
            bookContentsTextView.isSelected = true
            // When the host has no Bible references, the first tab label becomes the plain
            // catalogue string.
            if (!hasCatalogItems()) {
                bookContentsTextView.setText(com.pelnetec.talnenia.R.string.catalogue)
            }

            // The cast requires the root container's params to be MarginLayoutParams. The top
            // margin is read once, before the insets listener is installed.
            val marginLayoutParams =
                (rootContainerLayout.layoutParams as ViewGroup.MarginLayoutParams)
            val topMargin = marginLayoutParams.topMargin

            val aux = SheetAction(this@BookCatalogFragment2, topMargin, 1)
            ViewCompat.setOnApplyWindowInsetsListener(this@apply, aux)

            // Posting makes the runnable run only after the view is attached and laid out.
            post(ShelfComposables(0, this@apply))
            // Inside apply, this refers to the inflated view, so Clarity masks the whole catalogue
            // in its recordings.
            Clarity.maskView(this)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // 移除默认遮罩
        dialog?.window?.setDimAmount(0f)
    }

    /**
     * The listener is told after the dialog's own dismiss handling is done.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * After a restore with no catalogue items, this dismisses the dialog (allowing state loss)
     * and returns before any listener or adapter is bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 恢复状态检查
        if (savedInstanceState != null && catalogItems.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }

        // 绑定点击事件
        closeImageView.setOnClickListener(this)
        backImageView.setOnClickListener(this)
        bookContentsTextView.setOnClickListener(this)
        bibleContentsTextView.setOnClickListener(this)
        // 配置 ViewPager 滑动监听
        viewPager.addOnPageChangeListener(CatalogPageChangeListener(0, this))
        // 重置所有展开状态
        collapseAll(catalogItems)
        val pathArg = currentPath

        // The book page gets the same argument key and value that this dialog received.
        val fragment = BookCatalogFragment()
        val bundle = Bundle()
        bundle.putString("arg_current_path", pathArg)
        fragment.arguments = bundle
        bookListFragment = fragment
        // tabState is wired before the pager adapter is attached below.
        tabState.host = backPressRunnable
        // A verse picked in the Bible catalogue opens in the reader and closes this panel.
        tabState.navigator = core.CatalogNavigator(requireActivity(), this)
        val fragmentManager = childFragmentManager
        // Because the pager uses childFragmentManager, its pages are child fragments of this
        // dialog.
        viewPager.adapter = ReaderPagerAdapter(this, fragmentManager)

        // Posted to the container so it runs after that layout has a size.
        rootContainerLayout.post(PanelRunnable(this, 0))

        // This uses the same check as onCreateView: with no Bible references, the title replaces
        // the tab bar.
        if (!hasCatalogItems()) {
            tabContainerLayout.visibility = View.GONE
            bibleTitleTextView.visibility = View.VISIBLE
        }
        // Registering with this fragment as lifecycle owner means the callback is active only
        // while the fragment is started, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            ReaderBackCallback(0, this)
        )
    }

    override fun onClick(v: View) {
        when (v) {
            // The activity's back press goes through its dispatcher, so it reaches the callback
            // registered in onViewCreated.
            backImageView -> requireActivity().onBackPressed()
            closeImageView -> hideWithAnimation()
            bookContentsTextView -> selectTab(0)
            bibleContentsTextView -> selectTab(1)
        }
    }

    /** 动画隐藏目录 */
    fun hideWithAnimation() {
        // The fade and the slide both run for 300 ms in parallel. The panel moves down by its own
        // height, so an 800 px panel goes from translationY 0 to 800.
        ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(rootContainerLayout, "translationY", 0f,
            rootContainerLayout.height.toFloat()).apply {
            duration = 300
            addListener(object : android.animation.AnimatorListenerAdapter() {})
            start()
        }
        // The delay matches the animation length, so the runnable runs as the animations end;
        // Handler() binds to the calling thread's looper.
        Handler().postDelayed(PanelRunnable(this, 1), 300)
    }

    /** Hides the panel: with [animate] the closing animation runs first, else the dialog closes now. */
    fun setPanelVisible(visible: Boolean, animate: Boolean) {
        // A true value does nothing. The isAdded check stops the code from dismissing a fragment
        // that is not attached.
        if (visible) return
        if (animate) hideWithAnimation() else if (isAdded) dismissAllowingStateLoss()
    }

    /** 检查是否有圣经目录数据 */
    fun hasCatalogItems(): Boolean {
        // Returns false when the activity is null or is not a ReaderHost, and true only when
        // bibleRefs has entries.
        return (activity as? ReaderHost)?.let { host ->
            (host as ReadiumReaderActivity).bibleRefs.isNotEmpty()
        } ?: false
    }

    /** 切换 Tab: 0=书籍目录, 1=圣经目录 */
    fun selectTab(index: Int) {
        // Index 0 always shows the tab bar, and any other index is treated as the Bible tab. On
        // the Bible tab, level 0 keeps the tab bar, while a deeper level such as 2 calls
        // showTitle(true), which hides the tab bar.
        if (index == 0) {
            bibleTitleTextView.visibility = View.GONE
            tabContainerLayout.visibility = View.VISIBLE
            bookContentsTextView.isSelected = true
            bibleContentsTextView.isSelected = false
        } else {
            bookContentsTextView.isSelected = false
            bibleContentsTextView.isSelected = true
            showTitle(tabState.level != 0)
        }

        // The smooth scroll also reaches the page-change listener that was added in onViewCreated.
        viewPager.setCurrentItem(index, true)
    }

    /** 切换圣经标题/tab 显隐 */
    fun showTitle(show: Boolean) {
        // The title and the tab bar are exclusive: one is always visible while the other is gone.
        if (show) {
            bibleTitleTextView.visibility = View.VISIBLE
            tabContainerLayout.visibility = View.GONE
        } else {
            bibleTitleTextView.visibility = View.GONE
            tabContainerLayout.visibility = View.VISIBLE
        }
    }
}
