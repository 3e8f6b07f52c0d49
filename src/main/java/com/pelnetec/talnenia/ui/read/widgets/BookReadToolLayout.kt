/*
 * A reading screen's tool overlay that slides a top title bar and a bottom menu in and out, and
 * shows one of three option panels (scope, font, brightness) in a shared container. The bottom
 * menu's icons pick the panel through setCurrentTabShow. Taps are forwarded to a single
 * OnViewClickListener as string tags, and the same listener is pushed down to all three panels.
 * The scope panel also supplies the reading progress, seek bar, jump title and page info that
 * callers reach through this class.
 */
package com.pelnetec.talnenia.ui.read.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.microsoft.clarity.bar.BarHideFlag
import com.microsoft.clarity.listener.OnViewClickListener
import com.microsoft.clarity.model.ReadProgress
import com.microsoft.clarity.resources.Colors
import com.microsoft.clarity.resources.Ids
import com.microsoft.clarity.resources.Layouts
import com.microsoft.clarity.theme.ThemeConfig
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout

class BookReadToolLayout(context: Context, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs), View.OnClickListener {

    /**
     * Each panel is looked up from the inflated layout in init, so it exists before any listener
     * or tab call reaches it.
     */
    val optionFontLayout: OptionFontLayout
    val optionScopeLayout: OptionScopeLayout
    val optionBrightnessLayout: OptionBrightnessLayout

    val animDuration = 300L
    val TAB_SCOPE = 1
    val TAB_FONT = 2
    val TAB_BRIGHTNESS = 3

    /**
     * Starts at -1, which matches no tab, so the first icon tap always takes the switching branch.
     * It is not reset when the toolbar hides.
     */
    var currentTab = -1

    /**
     * The setter copies the listener into all three option panels, so a listener assigned later
     * still reaches every panel.
     */
    var onViewClickListener: OnViewClickListener? = null
        set(value) {
            field = value
            optionFontLayout.onViewClickListener = field
            optionScopeLayout.onViewClickListener = field
            optionBrightnessLayout.onViewClickListener = field
        }

    val commTitleLayout: CommTopTitleLayout
    val bookNoteImageView: ImageView
    val bookmarkImageView: ImageView

    val bottomContainerLayout: LinearLayout
    val menuLayout: ConstraintLayout
    val contentsImageView: ImageView
    val scopeImageView: ImageView
    val fontImageView: ImageView
    val brightImageView: ImageView
    val optionContainerLayout: FrameLayout

    init {
        View.inflate(context, Layouts.book_read_tool_layout, this)
        commTitleLayout = findViewById(Ids.comm_title_layout)
        bookNoteImageView = findViewById(Ids.book_note_image_view)
        bookmarkImageView = findViewById(Ids.bookmark_image_view)
        bottomContainerLayout = findViewById(Ids.bottom_container_layout)
        menuLayout = findViewById(Ids.menu_layout)
        contentsImageView = findViewById(Ids.contents_image_view)
        scopeImageView = findViewById(Ids.scope_image_view)
        fontImageView = findViewById(Ids.font_image_view)
        brightImageView = findViewById(Ids.bright_image_view)
        optionContainerLayout = findViewById(Ids.option_container_layout)
        optionFontLayout = findViewById(Ids.option_font_layout)
        optionScopeLayout = findViewById(Ids.option_scope_layout)
        optionBrightnessLayout = findViewById(Ids.option_brightness_layout)
        // Brightness is set up once here, during construction.
        optionBrightnessLayout.setupBrightness()

        // Click wiring is skipped in the layout editor preview, where no listener behaviour is
        // needed.
        if (!isInEditMode) {
            setClickListeners()
        }
    }

    private fun setClickListeners() {
        bottomContainerLayout.setOnClickListener(this)
        optionContainerLayout.setOnClickListener(this)
        contentsImageView.setOnClickListener(this)
        scopeImageView.setOnClickListener(this)
        fontImageView.setOnClickListener(this)
        brightImageView.setOnClickListener(this)
        commTitleLayout.setOnClickListener(this)
        bookNoteImageView.setOnClickListener(this)
        bookmarkImageView.setOnClickListener(this)
    }

    fun showToolbar() {
        // The title bar slides from one full height above its resting place down to zero, so it
        // enters from the top edge. If the view has not been laid out yet, its height is 0 and it
        // appears without visible motion.
        val animator1 = ObjectAnimator.ofFloat(
            commTitleLayout,
            "translationY",
            -commTitleLayout.height.toFloat(),
            0f
        )
        animator1.duration = animDuration
        animator1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Visibility is switched on only when the slide begins, so the bar is never shown
                // at its resting place before the animation starts.
                commTitleLayout.visibility = VISIBLE
            }
        })
        animator1.start()
        // The bottom menu uses a positive offset, so it rises from below the screen edge.
        val animator2 = ObjectAnimator.ofFloat(
            bottomContainerLayout,
            "translationY",
            bottomContainerLayout.height.toFloat(),
            0f
        )
        animator2.duration = animDuration
        animator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                bottomContainerLayout.visibility = VISIBLE
            }
        })
        animator2.start()
    }

    val lastHistory: ReadProgress?
        get() = optionScopeLayout.readProcess

    val scopeSeekBar: SeekBar
        get() = optionScopeLayout.seekBar

    override fun onClick(view: View?) {
        if (view === commTitleLayout) {
            // Every event passes contentsImageView as the view, whichever view was tapped, so
            // listeners tell the events apart by the string tag.
            onViewClickListener?.onViewClick(contentsImageView, "CLICK_TOOL_TITLE", 0)
        } else if (view === contentsImageView) {
            onViewClickListener?.onViewClick(contentsImageView, "CONTENT", 0)
        } else if (view === fontImageView) {
            setCurrentTabShow(TAB_FONT)
        } else if (view === scopeImageView) {
            setCurrentTabShow(TAB_SCOPE)
        } else if (view === brightImageView) {
            setCurrentTabShow(TAB_BRIGHTNESS)
        } else if (view === bottomContainerLayout) {
            onViewClickListener?.onViewClick(contentsImageView, "CLICK_TOOL_LAYOUT", 0)
        } else if (view === bookNoteImageView) {
            onViewClickListener?.onViewClick(contentsImageView, "BOOK_NOTE", 0)
        } else if (view === bookmarkImageView) {
            // The selection is flipped before the listener is told, so a listener that reads
            // bookmarkImageView sees the new state.
            bookmarkImageView.isSelected = !bookmarkImageView.isSelected
            onViewClickListener?.onViewClick(contentsImageView, "BOOK_MARK", 0)
        }
    }

    // Choosing the current tab again toggles the option panel; another tab switches to it
    fun setCurrentTabShow(tab: Int) {
        // For example, after tapping the font icon (currentTab 2), a second tap hides the
        // container and a third shows it again. The scope panel's onShowingChanged is called in
        // both cases, even when the font panel is the one shown.
        if (tab == currentTab) {
            val isVisible = optionContainerLayout.visibility == VISIBLE
            if (isVisible) {
                optionContainerLayout.visibility = GONE
                optionScopeLayout.onShowingChanged(false)
            } else {
                optionContainerLayout.visibility = VISIBLE
                optionScopeLayout.onShowingChanged(true)
            }
        } else {
            // A tab value other than 1 to 3 still shows the container and becomes currentTab, but
            // it leaves each panel's visibility as it was.
            optionContainerLayout.visibility = VISIBLE
            if (tab == TAB_SCOPE) {
                optionScopeLayout.visibility = VISIBLE
                optionScopeLayout.onShowingChanged(true)
                optionBrightnessLayout.visibility = GONE
                optionFontLayout.visibility = GONE
            } else if (tab == TAB_FONT) {
                optionScopeLayout.visibility = GONE
                optionBrightnessLayout.visibility = GONE
                optionFontLayout.visibility = VISIBLE
            } else if (tab == TAB_BRIGHTNESS) {
                optionScopeLayout.visibility = GONE
                optionBrightnessLayout.visibility = VISIBLE
                optionFontLayout.visibility = GONE
            }

            currentTab = tab
        }
        // This runs on every path, including plain toggles, so the listener hears about each icon
        // tap.
        onViewClickListener?.onViewClick(contentsImageView, "CLICK_TOOL_LAYOUT", 0)
    }

    fun setJumpTitle(title: String) {
        optionScopeLayout.title = title
    }

    fun hideToolbar() {
        val animator1 = ObjectAnimator.ofFloat(
            commTitleLayout,
            "translationY",
            0f,
            -commTitleLayout.height.toFloat()
        )
        animator1.duration = animDuration
        animator1.addListener(object : AnimatorListenerAdapter() {
            // Hiding waits until the slide ends, so the bar stays drawn while it moves out.
            override fun onAnimationEnd(animation: Animator) {
                commTitleLayout.visibility = GONE
            }
        })
        animator1.start()
        // The option container disappears at once, without animation. Because currentTab is kept,
        // the next tap on the same icon finds the container hidden and shows it again.
        optionContainerLayout.visibility = GONE
        val animator2 = ObjectAnimator.ofFloat(
            bottomContainerLayout,
            "translationY",
            0f,
            bottomContainerLayout.height.toFloat()
        )
        animator2.duration = animDuration
        animator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                bottomContainerLayout.visibility = GONE
            }
        })
        animator2.start()
    }

    fun isCommTitleShowing(): Boolean {
        // This reports VISIBLE as soon as showToolbar's slide begins. During hideToolbar it stays
        // VISIBLE until the slide ends.
        return commTitleLayout.visibility == VISIBLE
    }

    fun resetScopeOptions() {
        optionScopeLayout.reset()
    }

    fun setPageInfo(pageString: String, page: Int) {
        optionScopeLayout.updatePageInfo(pageString, page)
    }

    fun setStatusBarVisible(activity: Activity, visible: Boolean) {
        // The builder is configured in steps on ib and then finished by the final call below.
        val ib = ImmersionBar.with(activity).p(false).c(true)
        // The colour resource depends on whether the theme is in dark mode.
        if (ThemeConfig.isDarkMode()) {
            ib.g(Colors.tool_bar_dark)
        } else {
            ib.g(Colors.tool_bar_light)
        }
        // A true value shows the system bars and a false value hides them.
        if (visible) {
            ib.hideBar(BarHideFlag.FLAG_SHOW_BAR)
        } else {
            ib.hideBar(BarHideFlag.FLAG_HIDE_BAR)
        }
        ib.M()
    }
}
