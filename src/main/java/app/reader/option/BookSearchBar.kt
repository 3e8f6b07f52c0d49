/*
 * Search overlay for the reader: a top card with the searched keywords and chapter name, and a
 * bottom container with previous and next controls. The constructor inflates the layout, hides
 * both containers, adds the status bar height to the card's top margin when needed and routes
 * every click to onClick, which acts by view id and mostly through onSearchResultListener.
 * Visibility of the top container decides whether any space is reserved; the reserved-height
 * getters and applyBottomTranslation use measured view sizes when available and dp-based fallbacks
 * otherwise.
 */
package app.reader.option

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.compat.AndroidUtils
import app.event.FlagHolder
import app.search.Tracker
import app.util9.SystemBarInsets
import app.ui2.UiUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderActivityCallbacks
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity

class BookSearchBar : ConstraintLayout, View.OnClickListener {
    /**
     * Close and result clicks cast it to ReaderActivityCallbacks; previous and next clicks only
     * check that it is set.
     */
    var onSearchResultListener: SearchResultListener? = null

    val _bottomContainer: LinearLayout
    val _topContainer: LinearLayout
    val chapterText: TextView
    val closeButton: ImageView
    val nextButton: View
    val prevButton: View
    val resultContainer: View
    val topCard: CardView
    val topTitleText: TextView

    /**
     * Stands in for the bottom container's height until that container has been measured.
     */
    val DEFAULT_BOTTOM_HEIGHT = AndroidUtils.dpToPixels(44)

    /** 顶部卡片尚未布局时，顶部预留高度中代替卡片的偏移 */
    val topReserveOffset = AndroidUtils.dpToPixels(47)

    /** 底部预留高度中额外累加的间距 */
    val BOTTOM_INNER_MARGIN = AndroidUtils.dpToPixels(3)

    val TOP_TITLE_TEXT_MARGIN = AndroidUtils.dpToPixels(8 + 4)

    val BOTTOM_LABEL_MARGIN = AndroidUtils.dpToPixels(40)

    /** 上移顶部卡片时额外加上的间距 */
    val OVERLAP_PIXELS = AndroidUtils.dpToPixels(2)

    companion object {
        @JvmStatic
        fun tintTextAndImages(group: ViewGroup, color: Int) {
            val childCount = group.childCount
            for (i in 0 until childCount) {
                val child = group.getChildAt(i)
                when (child) {
                    is ImageView -> UiUtils.applyImageTintAttr(child, color)
                    is TextView -> UiUtils.applyTextColorAttr(
                        child,
                        color
                    )
                }
            }
        }
    }

    constructor(activity: ReadiumReaderActivity) : super(activity, null) {
        // Base top margin for the card before any status bar inset is added.
        val desiredTopMargin = AndroidUtils.dpToPixels(2)
        View.inflate(activity, R.layout.layout_book_search_layout, this)
        this._topContainer = this.findViewById(R.id.book_search_top_layout)
        val topText = this.findViewById<View>(R.id.book_search_text_top_layout)
        this._bottomContainer = this.findViewById(R.id.book_search_bottom_layout)
        this.closeButton = this.findViewById(R.id.book_search_close_ImageView)
        this.prevButton = this.findViewById(R.id.book_search_prev_layout)
        this.resultContainer = this.findViewById(R.id.book_search_text_result_layout)
        this.nextButton = this.findViewById(R.id.book_search_next_layout)
        this.topTitleText = this.findViewById(R.id.book_search_text_top_TextView)
        this.chapterText = this.findViewById(R.id.book_search_text_chapter_TextView)
        this.topCard = this.findViewById(R.id.book_search_top_CardView)
        // Both containers start hidden, so both reserved heights are 0 until the top container is
        // shown.
        this._topContainer.visibility = View.GONE
        this._bottomContainer.visibility = View.GONE

        // 视图未适配系统窗口时，把状态栏高度计入顶部卡片的上边距
        val lp = this.topCard.layoutParams as? MarginLayoutParams
        if (lp != null) {
            val statusBarHeight = (context as? Activity)
                ?.let { SystemBarInsets.resolveStatusBarHeight(it) }
                ?: 0
            // The inset is skipped when this view or its first child fits system windows. E.g. a 6
            // px desired margin with a 72 px status bar gives 78 px when neither fits, and 6 px
            // otherwise.
            val statusBarRespected = fitsSystemWindows || findFitsSystemChild() != this
            val safeDesiredMargin = desiredTopMargin.coerceAtLeast(0)
            val inset = if (statusBarRespected) {
                0
            } else {
                statusBarHeight.coerceAtLeast(0)
            }
            val topMargin = safeDesiredMargin + inset
            // Layout params are reassigned only when the margin differs, which avoids a needless
            // relayout.
            if (lp.topMargin != topMargin) {
                lp.topMargin = topMargin
                this.topCard.layoutParams = lp
            }
        }
        this.closeButton.setOnClickListener(this)
        this.prevButton.setOnClickListener(this)
        this.resultContainer.setOnClickListener(this)
        this.nextButton.setOnClickListener(this)
        topText.setOnClickListener(this)
    }

    fun setSearchKeywords(keywords: String) {
        this.topTitleText.text = context.getString(R.string.this_book_contains_keywords, keywords)
    }

    fun setChapterName(chapterName: String) {
        this.chapterText.text = chapterName
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.book_search_close_ImageView) {
            // Both containers hide even without a listener; with one, search mode is turned off,
            // the shared Tracker is created if needed and reset, and the system UI is refreshed.
            this._topContainer.visibility = View.GONE
            this._bottomContainer.visibility = View.GONE
            val listener = this.onSearchResultListener
            if (listener != null) {
                val activity = (listener as ReaderActivityCallbacks).activity
                activity.setSearchMode(false)
                if (Tracker.instance == null) {
                    Tracker.instance = Tracker()
                }
                val tracker = Tracker.instance!!
                tracker.reset()
                activity.refreshSystemUi()
                return
            }
            return
        } else if (id == R.id.book_search_prev_layout) {
            if (this.onSearchResultListener != null) {
                // Previous posts FlagHolder(false) and next posts FlagHolder(true); nothing
                // happens without a listener.
                qy.d_2.b().f(FlagHolder(false))
                return
            }
            return
        } else if (id == R.id.book_search_text_top_layout) {
            val listener = this.onSearchResultListener
            if (listener != null) {
                // The top text and the result area both open the search results in the same way.
                ReadiumReaderActivity.showSearchResult(
                    (listener as ReaderActivityCallbacks).activity,
                    false
                )
                return
            }
            return
        } else if (id == R.id.book_search_text_result_layout) {
            val listener = this.onSearchResultListener
            if (listener != null) {
                ReadiumReaderActivity.showSearchResult(
                    (listener as ReaderActivityCallbacks).activity,
                    false
                )
                return
            }
            return
        } else if (id == R.id.book_search_next_layout) {
            if (this.onSearchResultListener != null) {
                qy.d_2.b().f(FlagHolder(true))
                return
            }
            return
        }
    }

    fun setNextButtonEnabled(enabled: Boolean) {
        this.nextButton.isEnabled = enabled
        // Disabled buttons are drawn at half opacity.
        this.nextButton.alpha = if (enabled) 1.0f else 0.5f
    }

    fun setPreviousButtonEnabled(enabled: Boolean) {
        this.prevButton.isEnabled = enabled
        this.prevButton.alpha = if (enabled) 1.0f else 0.5f
    }

    /** 顶部容器是否可见 */
    fun isContainerVisible(): Boolean {
        return this._topContainer.visibility == View.VISIBLE
    }

    /**
     * Returns the first child only when it fits system windows, otherwise this view; its padding
     * supplies the system bar space in both reserved heights.
     */
    fun findFitsSystemChild(): View {
        val first = getChildAt(0)
        return if (first != null && first.fitsSystemWindows) first else this
    }

    /**
     * 顶部预留高度：顶部卡片上移后的下缘；卡片尚未布局时，
     * 按内边距、卡片上边距与默认偏移估算。不可见时为 0。
     */
    fun getTopReservedHeight(): Int {
        val visible = isContainerVisible()
        // A card with zero height counts as not yet laid out, and the height falls back to the
        // estimate.
        val cardBottom = if (this.topCard.height > 0) this.topCard.bottom else 0
        val topTranslation = (-this.topCard.translationY).toInt()
        val paddingTop = findFitsSystemChild().paddingTop
        val cardLp = this.topCard.layoutParams as? MarginLayoutParams
        val estimatedReserve = paddingTop + (cardLp?.topMargin ?: 0) + topReserveOffset
        if (visible) {
            if (cardBottom <= 0) {
                if (estimatedReserve >= 0) return estimatedReserve
            } else {
                // Only upward translation is subtracted. E.g. bottom 200 with translationY -50
                // reserves 150; translationY 30 is clamped and reserves 200.
                val visualBottom = cardBottom - topTranslation.coerceAtLeast(0)
                if (visualBottom >= 0) return visualBottom
            }
        }
        return 0
    }

    /**
     * 底部预留高度：底部容器高度（未测量时取 [DEFAULT_BOTTOM_HEIGHT]）+ 间距 + 底部内边距。
     * 不可见时为 0。
     */
    fun getBottomReservedHeight(): Int {
        if (!isContainerVisible()) return 0
        // E.g. a height of 0 falls back to DEFAULT_BOTTOM_HEIGHT; a 9 px margin and 48 px of
        // padding then add 57 to it.
        val measured = this._bottomContainer.height.takeIf { it > 0 } ?: DEFAULT_BOTTOM_HEIGHT
        val navPadding = findFitsSystemChild().paddingBottom
        return measured.coerceAtLeast(0) + BOTTOM_INNER_MARGIN.coerceAtLeast(0) + navPadding.coerceAtLeast(0)
    }

    /**
     * 按偏移量把顶部卡片上移，返回上移的像素数；
     * 浮条不可见或无搜索内容时复位为 0。值未变时不重复赋值。
     */
    fun applyBottomTranslation(offset: Int, hasSearchContent: Boolean): Int {
        // Lift is the card's bottom minus the offset plus the overlap, never negative. E.g. bottom
        // 300, offset 250 and overlap 6 give 56 and translationY -56; an offset of 306 or more
        // gives 0.
        val lift = if (isContainerVisible() && hasSearchContent) {
            (this.topCard.bottom.coerceAtLeast(0) - offset.coerceAtLeast(0))
                .plus(OVERLAP_PIXELS.coerceAtLeast(0))
                .coerceAtLeast(0)
        } else 0
        val newTy = -lift.toFloat()
        // Skips the assignment when the translation is unchanged.
        if (this.topCard.translationY == newTy) return lift
        this.topCard.translationY = newTy
        return lift
    }

}
