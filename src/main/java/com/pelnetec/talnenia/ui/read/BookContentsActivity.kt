/*
 * Shows a contents panel that slides up from the bottom over a fading mask, with a ViewPager of
 * one or two pages: book contents and, when ReaderConfig reports bible contents, a bible contents
 * page. Tab clicks and page swipes both go through selectTab, which keeps the tab highlight, the
 * pager position and the choice between tab strip and title bar in step. The bible fragment
 * reports its depth and title through titleListener, and the title bar replaces the tab strip
 * while a non-empty title is reported. finish plays the opening animation in reverse and only then
 * closes the activity. Back presses on the bible page go to that fragment first.
 */
package com.pelnetec.talnenia.ui.read

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as q
import androidx.viewpager.widget.ViewPager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.RootActivity
import app.tts4.TtsConfig as BuildEnvironment
import com.pelnetec.talnenia.ui.read.lib.ReaderConfig
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener as PageChangeListenerAdapter
import com.pelnetec.talnenia.ui.read.BibleCatalogFragment as BibleContentsFragment
import com.pelnetec.talnenia.ui.read.BookCatalogFragment as BookContentsFragment

class BookContentsActivity : RootActivity(), View.OnClickListener {
    private lateinit var maskView: View
    private lateinit var closeImageView: ImageView
    private lateinit var backImageView: ImageView
    private lateinit var bookContentsTextView: TextView
    private lateinit var bibleContentsTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var tabContainerLayout: LinearLayout
    private lateinit var viewPager: ViewPager
    public lateinit var pageAdapter: PageAdapter
    private lateinit var rootContainerLayout: LinearLayout
    /**
     * Created eagerly so selectTab and onBackPressed can query it before the pager has built its
     * pages. PageAdapter later repoints it at the instance the fragment manager actually shows.
     */
    var bibleFragment = BibleContentsFragment()
    public lateinit var bookFragment: BookContentsFragment
    override fun isEdgeToEdge(): Boolean {
        return true
    }

    private fun initViews() {
        maskView = findViewById(R.id.catalog_tool_mask_View)
        closeImageView = findViewById(R.id.catalog_tool_close_ImageView)
        backImageView = findViewById(R.id.catalog_tool_back_ImageView)
        bookContentsTextView = findViewById(R.id.catalog_tool_book_contents_TextView)
        bibleContentsTextView = findViewById(R.id.catalog_tool_bible_contents_TextView)
        titleTextView = findViewById(R.id.catalog_tool_bible_title_TextView)
        tabContainerLayout = findViewById(R.id.catalog_tool_tab_container_layout)
        viewPager = findViewById(R.id.catalog_tool_ViewPager)
        rootContainerLayout = findViewById(R.id.catalog_tool_root_container_layout)
        // The book tab starts highlighted because the pager opens on page 0.
        bookContentsTextView.isSelected = true
        if (!ReaderConfig.instance.hasBibleContents()) {
            // With a single page the tab reads as a plain catalogue label.
            bookContentsTextView.setText(R.string.catalogue)
        }
    }

    private fun setClickListeners() {
        maskView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        backImageView.setOnClickListener(this)
        bookContentsTextView.setOnClickListener(this)
        bibleContentsTextView.setOnClickListener(this)
        viewPager.addOnPageChangeListener(object : PageChangeListenerAdapter() {
            override fun onPageSelected(page: Int) {
                selectTab(page)
            }
        })
    }

    /**
     * Index 0 is book contents and any other index is the bible page. For example, selectTab(1)
     * while the bible fragment is at level 2 gives isShowTitle false, so setTitleVisible(true)
     * shows the title and hides the tabs. At level 0 the tabs stay visible.
     */
    public fun selectTab(index: Int) {
        if (index == 0) {
            titleTextView.visibility = View.GONE
            tabContainerLayout.visibility = View.VISIBLE
            bookContentsTextView.isSelected = true
            bibleContentsTextView.isSelected = false
        } else {
            bookContentsTextView.isSelected = false
            bibleContentsTextView.isSelected = true
            val isShowTitle = bibleFragment.getCurrentLevel() == 0
            setTitleVisible(!isShowTitle)
        }
        // Both tab clicks and swipes end here, so highlight and pager never disagree.
        viewPager.setCurrentItem(index, true)
    }

    fun setTitleVisible(isTitleVisible: Boolean) {
        if (isTitleVisible) {
            titleTextView.visibility = View.VISIBLE
            tabContainerLayout.visibility = View.GONE
        } else {
            titleTextView.visibility = View.GONE
            tabContainerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Mask alpha runs 1 to 0 while the container slides down by its own height, for example 0 to
     * 800 px, both over 300 ms. The real finish runs only when the slide ends.
     */
    override fun finish() {
        // 执行背景转场动画
        val maskAnimator =
            ObjectAnimator.ofFloat(maskView, "alpha", *floatArrayOf(1f, 0f))
        maskAnimator.duration = 300
        maskAnimator.start()

        var startY = 0
        var endY = rootContainerLayout.height.toFloat()

        val animator =
            ObjectAnimator.ofFloat(
                rootContainerLayout,
                "translationY",
                *floatArrayOf(startY.toFloat(), endY)
            )
        animator.setDuration(300).addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super@BookContentsActivity.finish()
                // Zero resources suppress the system's exit transition, so only the slide is seen.
                overridePendingTransition(0, 0)
            }
        })
        animator.start()
    }

    override fun onBackPressed() {
        // Falls through to the default back handling on page 0, or when the bible fragment returns
        // false because it did not consume the press.
        if (viewPager.currentItem != 1 || !bibleFragment.handleBackPressed())
            super.onBackPressed()
    }

    override fun onClick(v: View) {
        // The back icon goes through onBackPressed so the bible fragment can step up a level. The
        // mask and close icon skip that and animate out directly.
        if (v?.equals(backImageView) == true) {
            onBackPressed()
        } else if (v?.equals(maskView) == true || v?.equals(closeImageView) == true) {
            finish()
        } else if (v == bookContentsTextView || v == bibleContentsTextView) {
            val currentIndex = if (v == bookContentsTextView) 0 else 1
            selectTab(currentIndex)
        }
    }

    /**
     * A null or empty title brings the tab strip back and leaves the old title text in place. A
     * non-empty title is written first, then shown in place of the tabs.
     */
    private val titleListener = object : TitleChangeListener {
        override fun onTitleChanged(title: String?) {
            if (!title.isNullOrEmpty())
                titleTextView.text = title
            setTitleVisible(!title.isNullOrEmpty())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is chosen before setContentView so the inflated layout picks up its style.
        setTheme(
            if (BuildEnvironment.isLightTheme())
                R.style.book_contents_theme_light
            else
                R.style.book_contents_theme_dark
        )
        val win: Window = getWindow()
        // A transparent window background lets the activity underneath show through the mask.
        win.decorView.setBackgroundColor(Color.TRANSPARENT)
        setContentView(R.layout.activity_book_catalog_layout)
        initViews()
        setClickListeners()

        bookFragment = BookContentsFragment()
        bibleFragment.setTitleChangeListener(titleListener)
        pageAdapter = PageAdapter(supportFragmentManager)

        viewPager.setAdapter(pageAdapter)
        // Posted so it runs after layout. Before layout the height would be 0 and the slide would
        // cover no distance.
        rootContainerLayout.post {
            val start = rootContainerLayout.height
            val startY = start.toFloat()
            val endY = 0f
            val animator =
                ObjectAnimator.ofFloat(
                    rootContainerLayout,
                    "translationY",
                    *floatArrayOf(startY, endY)
                )
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // The container becomes visible only when the animation starts, already offset
                    // by its full height.
                    rootContainerLayout.visibility = View.VISIBLE
                }
            })
            animator.start()

            // The mask fades from 0.2 to 1 alpha alongside the 300 ms slide.
            val maskAnimator = ObjectAnimator.ofFloat(
                maskView,
                "alpha",
                *floatArrayOf(0.2f, 1f)
            )
            maskAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    maskView.visibility = View.VISIBLE
                }
            })
            maskAnimator.duration = 300
            maskAnimator.start()
        }


        // Without bible contents the tab strip never appears and the title bar takes its place for
        // the activity's lifetime.
        if (!ReaderConfig.instance.hasBibleContents()) {
            tabContainerLayout.visibility = View.GONE
            titleTextView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("WrongConstant")
    inner class PageAdapter(fm: FragmentManager) : q(fm) {
        override fun getItem(position: Int): Fragment {
            // Returns the preassigned fragments. Position 0 is the book page and every other
            // position is the bible page.
            return if (position == 0) bookFragment else bibleFragment
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After recreation the fragment manager hands back its restored fragment instead of
            // calling getItem, so the fields are pointed at whatever is actually shown.
            val fragment = super.instantiateItem(container, position)
            if (position == 0) {
                bookFragment = fragment as BookContentsFragment
            } else {
                bibleFragment = fragment as BibleContentsFragment
                // A restored bible fragment never received the listener from onCreate, so it is
                // attached again here.
                bibleFragment.setTitleChangeListener(titleListener)
            }
            return fragment
        }

        override fun getCount(): Int {
            // One page without bible contents, so the bible fragment is then never added to the
            // pager.
            return if (ReaderConfig.instance.hasBibleContents()) 2 else 1
        }


    }
}
