/*
 * Builds the reader's toolbar overlay from the book_read_tool_layout resource, caches its views in
 * fields during init, and forwards taps to one ViewEventListener as named string events. The title
 * bar slides in from above and the bottom bar from below through ObjectAnimators on translationY.
 * isAnimating blocks overlapping transitions, and isTargetVisible tells callers where the toolbar
 * is heading. Three option panels (scope, font, brightness) share one container that
 * setCurrentTabShow switches or toggles. A trial mode, entered through setupTrialToolbar, hides
 * the regular icons and shows a separate trial row; both rows follow the ReaderCapabilitySet given
 * to applyCapabilities.
 */
package app.reader.option

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.widgets.OptionBrightnessLayout
import com.pelnetec.talnenia.ui.read.widgets.OptionFontLayout
import com.pelnetec.talnenia.ui.read.widgets.OptionScopeLayout
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout


import app.prefs.PreferenceEditor as AppPreferences




import app.reader5.ReaderCapabilitySet

import app.util9.SystemBarInsets

import androidx.core.view.ViewCompat

import ui.base.ViewEventListener

/** Reader toolbar overlay with its option panels and the trial toolbar. */
public class ReaderToolbarLayout(activity: ReadiumReaderActivity) : ConstraintLayout(activity, null), View.OnClickListener {

    /**
     * Every view field is assigned in init from the inflated layout, so each is non-null as soon
     * as construction returns.
     */
    public val commTitleLayout: CommTopTitleLayout
    public val rootLayout: ConstraintLayout
    public val bookNoteImageView: ImageView
    public val bookSearchImageView: ImageView
    public val bookmarkImageView: ImageView
    public val chineseToggleImageView: ImageView
    public val bottomContainerLayout: LinearLayout
    public val menuLayout: ConstraintLayout
    public val contentsImageView: ImageView
    public val scopeImageView: ImageView
    public val fontImageView: ImageView
    public val brightImageView: ImageView
    public val ttsImageView: ImageView
    public val optionContainerLayout: FrameLayout
    public val optionFontLayout: OptionFontLayout
    public val optionScopeLayout: OptionScopeLayout
    public val optionBrightnessLayout: OptionBrightnessLayout
    public val trialToolbarContainer: ViewGroup
    public val trialShelfItem: LinearLayout
    public val trialShelfIcon: ImageView
    public val trialShelfLabel: TextView
    public val trialSearchItem: LinearLayout
    public val trialChineseItem: LinearLayout
    public val trialChineseIcon: ImageView
    public val trialNoteItem: LinearLayout
    public val trialBookmarkItem: LinearLayout
    public val trialBookmarkIcon: ImageView

    /**
     * Inflation must come first because every findViewById below looks up views inside the
     * inflated book_read_tool_layout.
     */
    init {
        inflate(activity, R.layout.book_read_tool_layout, this)
        commTitleLayout = findViewById(R.id.book_read_tool_title_Layout)
        // The insets handling only runs when the title's context is an Activity, because the
        // status bar height is read from that Activity.
        val titleActivity = commTitleLayout.context as? Activity
        if (titleActivity != null) {
            // Apply the window insets to the title bar right away when attached, otherwise once it gets attached.
            val titleTop = commTitleLayout.paddingTop
            val insetsAction = Runnable {
                commTitleLayout.setPadding(commTitleLayout.paddingLeft, titleTop + SystemBarInsets.getStatusBarHeight(titleActivity),
                    commTitleLayout.paddingRight, commTitleLayout.paddingBottom)
            }
            // The listener returns the insets unchanged, so other views still receive them after
            // the title pads itself.
            ViewCompat.setOnApplyWindowInsetsListener(commTitleLayout) { _, insets -> insetsAction.run(); insets }
            if (commTitleLayout.isAttachedToWindow) {
                commTitleLayout.post(insetsAction)
            } else {
                commTitleLayout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        // The listener removes itself on the first attach, so the deferred padding
                        // is posted only once.
                        view.removeOnAttachStateChangeListener(this)
                        view.post(insetsAction)
                    }
                    override fun onViewDetachedFromWindow(view: View) = Unit
                })
            }
        }
        rootLayout = findViewById(R.id.book_read_tool_ConstraintLayout)
        bookNoteImageView = findViewById(R.id.book_note_ImageView)
        bookSearchImageView = findViewById(R.id.book_search_ImageView)
        bookmarkImageView = findViewById(R.id.book_mark_ImageView)
        chineseToggleImageView = findViewById(R.id.chinese_toggle_ImageView)
        bottomContainerLayout = findViewById(R.id.book_read_tool_bottom_container_layout)
        menuLayout = findViewById(R.id.book_read_tool_menu_layout)
        contentsImageView = findViewById(R.id.book_read_tool_contents_ImageView)
        scopeImageView = findViewById(R.id.book_read_tool_scope_ImageView)
        fontImageView = findViewById(R.id.book_read_tool_font_ImageView)
        brightImageView = findViewById(R.id.book_read_tool_bright_ImageView)
        ttsImageView = findViewById(R.id.book_read_tool_tts_ImageView)
        optionContainerLayout = findViewById(R.id.book_read_tool_option_container_layout)
        optionFontLayout = findViewById(R.id.book_read_tool_read_jump_Layout)
        optionScopeLayout = findViewById(R.id.book_read_tool_scope_Layout)
        optionBrightnessLayout = findViewById(R.id.book_read_tool_brightness_layout)

        // Brightness panel: saved value, or the system brightness when following the system.
        val followSystem = AppPreferences.getInstance().sharedPreferences.getBoolean("BrightnessFollowSystem", true)
        val savedBrightness = AppPreferences.getInstance().getInt("Brightness", -1)
        val seekBar = optionBrightnessLayout.seekBar
        // The system brightness falls back to 127 when the setting cannot be read.
        val systemBrightness = Settings.System.getInt(optionBrightnessLayout.context.contentResolver, "screen_brightness", 127)
        // The saved value is used only when not following the system and it is non-negative. For
        // example, followSystem false with saved -1 still shows the system value. The result is
        // clamped to 0..255, so a saved 300 shows as 255.
        seekBar.progress = (if (followSystem || savedBrightness < 0) systemBrightness else savedBrightness).coerceIn(0, 255)
        optionBrightnessLayout.applyBrightness(followSystem)
        // The brightness panel handles its own buttons, theme swatches and seek bar. Only its
        // outgoing events pass through the listener set on onViewClickListener.
        optionBrightnessLayout.followSystemTextView.setOnClickListener(optionBrightnessLayout)
        optionBrightnessLayout.downImageView.setOnClickListener(optionBrightnessLayout)
        optionBrightnessLayout.upImageView.setOnClickListener(optionBrightnessLayout)
        for (themeImageView in optionBrightnessLayout.backgroundOptions.values) {
            themeImageView.setOnClickListener(optionBrightnessLayout)
        }
        seekBar.setOnSeekBarChangeListener(optionBrightnessLayout.seekBarWatcher)
        // Marks the swatch matching the activity's current reader theme, so the panel opens with
        // the active theme selected.
        optionBrightnessLayout.updateThemeSelection(activity.readerTheme())

        trialToolbarContainer = findViewById(R.id.trial_toolbar_container)
        trialShelfItem = findViewById(R.id.trial_shelf_item)
        trialShelfIcon = findViewById(R.id.trial_shelf_icon)
        trialShelfLabel = findViewById(R.id.trial_shelf_label)
        trialSearchItem = findViewById(R.id.trial_search_item)
        trialChineseItem = findViewById(R.id.trial_chinese_item)
        trialChineseIcon = findViewById(R.id.trial_chinese_icon)
        trialNoteItem = findViewById(R.id.trial_note_item)
        trialBookmarkItem = findViewById(R.id.trial_bookmark_item)
        trialBookmarkIcon = findViewById(R.id.trial_bookmark_icon)

        // Listeners are skipped in the layout editor preview, where the activity-driven behaviour
        // cannot run.
        if (!isInEditMode) {
            bottomContainerLayout.setOnClickListener(this)
            optionContainerLayout.setOnClickListener(this)
            contentsImageView.setOnClickListener(this)
            scopeImageView.setOnClickListener(this)
            fontImageView.setOnClickListener(this)
            brightImageView.setOnClickListener(this)
            ttsImageView.setOnClickListener(this)
            commTitleLayout.setOnClickListener(this)
            bookNoteImageView.setOnClickListener(this)
            bookmarkImageView.setOnClickListener(this)
            bookSearchImageView.setOnClickListener(this)
            chineseToggleImageView.setOnClickListener(this)

            // Each trial item gets its own listener built with this layout and a fixed index from
            // 0 to 4, one per item in order: shelf, search, Chinese, note, bookmark.
            trialShelfItem.setOnClickListener(ToolItemClickListener(this, 0))
            trialSearchItem.setOnClickListener(ToolItemClickListener(this, 1))
            trialChineseItem.setOnClickListener(ToolItemClickListener(this, 2))
            trialNoteItem.setOnClickListener(ToolItemClickListener(this, 3))
            trialBookmarkItem.setOnClickListener(ToolItemClickListener(this, 4))

            // Swallow taps on the trial toolbar background.
            trialToolbarContainer.setOnClickListener { }
        }
    }

    /**
     * The setter pushes the same listener into the three option panels, so replacing it later also
     * redirects their events.
     */
    public var onViewClickListener: ViewEventListener? = null
        set(view) {
            field = view
            optionFontLayout.onViewClickListener = view
            optionScopeLayout.onViewClickListener = view
            optionBrightnessLayout.onViewClickListener = view
        }
    /**
     * Delegates to the scope panel's readProcess; nothing is stored here.
     */
    public val lastHistory get() = optionScopeLayout.readProcess

    public companion object {
        @JvmStatic
        public fun visibilityOf(visible: Boolean): Int {
            if (visible) {
                return 0
            }
            return 8
        }
    }

    private var isTrialMode = false
    /**
     * These defaults apply until applyCapabilities is called. setupTrialToolbar reapplies whatever
     * set is stored here.
     */
    private var capabilities = ReaderCapabilitySet(true, true, true, true, true, true, false, true, true, true)

    /**
     * The set is stored first so a later setupTrialToolbar can reapply it. The note label shows
     * the note text when annotations are allowed and the bookmark-list text otherwise. Only the
     * row for the current mode is updated; for example, in trial mode the regular search icon
     * keeps its old visibility. The TTS icon has no trial counterpart.
     */
    public fun applyCapabilities(capabilities: ReaderCapabilitySet) {
        this.capabilities = capabilities
        findViewById<TextView>(R.id.trial_note_label).setText(if (capabilities.annotations) R.string.trial_toolbar_note else R.string.bookmark_list)
        if (isTrialMode) {
            trialSearchItem.visibility = visibilityOf(capabilities.search)
            // The note entry stays visible if either annotations or bookmarks are allowed; it
            // hides only when both are off.
            trialNoteItem.visibility = visibilityOf(capabilities.annotations || capabilities.bookmark)
            trialChineseItem.visibility = visibilityOf(capabilities.chineseConversion)
        } else {
            bookSearchImageView.visibility = visibilityOf(capabilities.search)
            bookNoteImageView.visibility = visibilityOf(capabilities.annotations || capabilities.bookmark)
            ttsImageView.visibility = visibilityOf(capabilities.tts)
            chineseToggleImageView.visibility = visibilityOf(capabilities.chineseConversion)
        }
        optionFontLayout.setFontSettingsVisible(capabilities.fontSettings)
    }

    /**
     * Views are matched by identity. Most events report contentsImageView as their source view and
     * 0 as their value, while the TTS and Chinese events pass their own view and null.
     */
    override fun onClick(v: View?) {

        if (v === commTitleLayout) {
            onViewClickListener?.onViewEvent(contentsImageView, "CLICK_TOOL_TITLE", 0)
        } else if (v === contentsImageView) {
            onViewClickListener?.onViewEvent(contentsImageView, "CONTENT", 0)
        } else if (v === fontImageView) {

            // The panel icons map to the tab constants: font 2, scope 1, brightness 3. No event is
            // sent here directly, because setCurrentTabShow sends CLICK_TOOL_LAYOUT itself.
            setCurrentTabShow(2)
        } else if (v === scopeImageView) {

            setCurrentTabShow(1)
        } else if (v === brightImageView) {

            setCurrentTabShow(3)
        } else if (v === ttsImageView) {
            onViewClickListener?.onViewEvent(ttsImageView, "BOOK_TTS", null)
        } else if (v === bottomContainerLayout) {
            onViewClickListener?.onViewEvent(contentsImageView, "CLICK_TOOL_LAYOUT", 0)
        } else if (v === bookNoteImageView) {
            onViewClickListener?.onViewEvent(contentsImageView, "BOOK_NOTE", 0)
        } else if (v === bookSearchImageView) {
            onViewClickListener?.onViewEvent(contentsImageView, "BOOK_SEARCH", 0)
        } else if (v === bookmarkImageView) {
            // The selected state is flipped before notifying, so the listener sees the new
            // bookmark state.
            bookmarkImageView.isSelected = !bookmarkImageView.isSelected
            onViewClickListener?.onViewEvent(contentsImageView, "BOOK_MARK", 0)
        } else if (v === chineseToggleImageView) {
            onViewClickListener?.onViewEvent(chineseToggleImageView, "CHINESE_TOGGLE", null)
        }
    }

    public val animDuration = 300L

    /**
     * These are instance properties rather than companion constants. setCurrentTabShow compares
     * against them.
     */
    public val TAB_SCOPE = 1
    public val TAB_FONT = 2
    public val TAB_BRIGHTNESS = 3

    /**
     * -1 matches no tab, so the first setCurrentTabShow call always takes the switching branch.
     */
    public var currentTab = -1

    internal var isAnimating = false

    /**
     * Remembers the last direction requested by showTools or the hide methods. setTargetVisible
     * fires the callback only when this changes, so repeated requests in one direction notify
     * once.
     */
    private var isTargetVisible = false

    public var onToolbarTargetVisibleChanged: ((Boolean) -> Unit)? = null

    public var onToolbarTransitionCompleted: (() -> Unit)? = null

    public var systemBarColorProvider: (() -> Int)? = null

    private fun setTargetVisible(target: Boolean) {
        if (isTargetVisible != target) {
            isTargetVisible = target
            onToolbarTargetVisibleChanged?.invoke(target)
        }
    }

    /**
     * Prefers the view's laid-out height and falls back to the top_title_height dimension, even
     * for the bottom bar. For example, a bar not yet laid out reports 0, so the dimension is used
     * as the slide distance instead.
     */
    public fun measureViewHeight(view: View): Float {
        val measuredHeight = view.height
        val res = resources.getDimensionPixelSize(R.dimen.top_title_height)

        val height = when {
            measuredHeight > 0 -> measuredHeight
            res >= 0 -> res
            else -> 0
        }
        return height.toFloat()
    }

    /**
     * Outside animations the answer comes from the title bar alone, which hideTools and
     * hideToolsImmediately set to GONE.
     */
    public fun isToolbarVisible(): Boolean {
        // While animating, report the visibility the toolbar is heading to.
        return if (isAnimating) {
            isTargetVisible
        } else {

            commTitleLayout.visibility == View.VISIBLE
        }
    }

    /**
     * A negative index updates only the page text and leaves the panel's offset unchanged.
     */
    public fun setScopeIndex(index: Int, pageStr: String) {
        optionScopeLayout.indexTextView.text = pageStr
        if (index >= 0) {
            optionScopeLayout.currentOffset = index
        }
    }

    /**
     * Selecting the current tab toggles the shared container and the scope card. Selecting another
     * tab shows the container with only that tab's panel. For example, tapping font twice shows
     * the font panel and then hides the container. A value other than 1 to 3 shows the container
     * without changing panels but still becomes currentTab.
     */
    public fun setCurrentTabShow(tabIndex: Int) {
        if (tabIndex == currentTab) {
            if (optionContainerLayout.visibility == VISIBLE) {
                optionContainerLayout.visibility = GONE
                optionScopeLayout.setCardVisible(false)
            } else {
                optionContainerLayout.visibility = VISIBLE
                optionScopeLayout.setCardVisible(true)
            }
        } else {
            optionContainerLayout.visibility = VISIBLE
            if (tabIndex == TAB_SCOPE) {
                optionScopeLayout.visibility = VISIBLE
                optionScopeLayout.setCardVisible(true)
                optionBrightnessLayout.visibility = GONE
                optionFontLayout.visibility = GONE
            } else if (tabIndex == TAB_FONT) {
                optionScopeLayout.visibility = GONE
                optionBrightnessLayout.visibility = GONE
                optionFontLayout.visibility = VISIBLE
            } else if (tabIndex == TAB_BRIGHTNESS) {
                optionScopeLayout.visibility = GONE
                optionBrightnessLayout.visibility = VISIBLE
                optionFontLayout.visibility = GONE
            }
            currentTab = tabIndex
        }

        // This event is sent for every call, whether the tab was switched, shown or hidden.
        onViewClickListener?.onViewEvent(contentsImageView, "CLICK_TOOL_LAYOUT", 0)
    }

    @SuppressLint("ObjectAnimatorBinding")
    public fun showTools() {
        // A call during any running transition is dropped, not queued, so a show requested
        // mid-hide is lost.
        if (isAnimating) return
        isAnimating = true
        setTargetVisible(true)
        Log.d("ReaderPerf", "showToolsLayout: 开始显示工具栏动画")

        // The title starts one height above its resting place and the bottom bar one height below,
        // and both slide to 0 over animDuration.
        val titleHeight = measureViewHeight(commTitleLayout)
        val topAnimator = ObjectAnimator.ofFloat(commTitleLayout, "translationY",
            -titleHeight, 0f)
        topAnimator.setDuration(animDuration)
        // The top and bottom animators get separate listeners, indexed 1 and 2.
        topAnimator.addListener(ToolsAnimatorListener(this, 1))
        topAnimator.start()

        val bottomHeight = measureViewHeight(bottomContainerLayout)
        val bottomAnimator = ObjectAnimator.ofFloat(bottomContainerLayout, "translationY",
            bottomHeight, 0f)
        bottomAnimator.setDuration(animDuration)
        bottomAnimator.addListener(ToolsAnimatorListener(this, 2))
        bottomAnimator.start()
    }

    @SuppressLint("ObjectAnimatorBinding")
    public fun hideTools(onHideAnimEnd: (() -> Unit)?) {
        // As in showTools, the guard drops the call during a transition, and onHideAnimEnd is then
        // never invoked.
        if (isAnimating) return
        isAnimating = true
        setTargetVisible(false)

        val titleHeight = measureViewHeight(commTitleLayout)
        val topAnimator = ObjectAnimator.ofFloat(commTitleLayout, "translationY",
            0f, -titleHeight)
        topAnimator.setDuration(animDuration)
        topAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The title is gone once it has slid out, which ends the transition (as
                // hideToolsImmediately does at once).
                commTitleLayout.visibility = View.GONE
                isAnimating = false
                onHideAnimEnd?.invoke()
                onToolbarTransitionCompleted?.invoke()
            }
        })
        topAnimator.start()

        // The option panels vanish at once instead of sliding with the bars.
        optionContainerLayout.visibility = View.GONE

        val bottomHeight = measureViewHeight(bottomContainerLayout)
        val bottomAnimator = ObjectAnimator.ofFloat(bottomContainerLayout, "translationY",
            0f, bottomHeight)
        bottomAnimator.setDuration(animDuration)
        // Only the top animator clears isAnimating and runs the callbacks. The bottom animator's
        // listener, indexed 0, does not gate the end of the hide.
        bottomAnimator.addListener(ToolsAnimatorListener(this, 0))
        bottomAnimator.start()
    }

    /**
     * Skips animation and ends in the same state as a finished hideTools. It clears isAnimating
     * unconditionally, so it also works while a transition is running.
     */
    public fun hideToolsImmediately(onHideAnimEnd: (() -> Unit)?) {
        isAnimating = false
        setTargetVisible(false)
        commTitleLayout.visibility = View.GONE
        optionContainerLayout.visibility = View.GONE
        bottomContainerLayout.visibility = View.GONE
        onHideAnimEnd?.invoke()
        onToolbarTransitionCompleted?.invoke()
    }

    /**
     * ImmersionBar collects settings on the builder and applies them in init(), so init() must
     * come last.
     */
    public fun setStatusBarShowState(activity: Activity, show: Boolean) {
        val t = System.nanoTime()
        val bar = ImmersionBar.with(activity)
        bar.fitsSystemWindows(false)
        bar.autoDarkModeEnable(true, 0.2f)
        bar.autoNavigationBarDarkModeEnable(true, 0.0f)
        val barColor: Int
        // The provider is copied to a local so the null check and the call use the same value.
        val effectiveSystemBarColorProvider = systemBarColorProvider
        if (effectiveSystemBarColorProvider != null) {
            barColor = effectiveSystemBarColorProvider.invoke()
        } else {
            val typedValue = TypedValue()
            // Without a provider, the bar color is the theme's theme_bg_color_white attribute,
            // read as resolved data.
            context.theme.resolveAttribute(R.attr.theme_bg_color_white, typedValue, true)
            barColor = typedValue.data
        }
        bar.statusBarColorInt(barColor)
        bar.navigationBarColorInt(barColor)
        val navigationBarColor = SystemBarInsets.resolveNavigationBarColor(context, barColor)
        // This second navigation bar call replaces the raw color set just above with the color
        // from SystemBarInsets, and that is the value init applies.
        bar.navigationBarColorInt(navigationBarColor)
        if (show) {
            bar.hideBar(BarHide.FLAG_SHOW_BAR)
        } else {
            bar.hideBar(BarHide.FLAG_HIDE_BAR)
        }
        bar.init()

        // Integer division by 1,000,000 turns nanoseconds into whole milliseconds; for example,
        // 2,500,000 ns logs as 2ms.
        Log.d("ReaderPerf", "setStatusBarShowState: isShow=$show, cost=${(System.nanoTime() - t) / 1000000}ms")
    }
    public fun setJumpTitle(title: String) {
        optionScopeLayout.setTitle(title)
    }

    /**
     * Outside trial mode this does nothing, because the shelf item exists only in the trial row.
     */
    public fun updateShelfIcon(inShelf: Boolean) {
        if (!isTrialMode) return
        trialShelfIcon.setImageResource(
            if (inShelf) R.drawable.ic_shelf_toolbar_added
            else R.drawable.ic_shelf_toolbar_add
        )
        trialShelfLabel.setText(
            if (inShelf) R.string.trial_toolbar_in_shelf
            else R.string.trial_toolbar_add_shelf
        )
    }

    public fun setupTrialToolbar(inShelf: Boolean) {
        if (!isTrialMode) {
            bookSearchImageView.visibility
            ttsImageView.visibility
            chineseToggleImageView.visibility
            bookNoteImageView.visibility
            bookmarkImageView.visibility
            commTitleLayout.titleTextView.visibility
            commTitleLayout.isClickable
        }
        // The flag is set before applyCapabilities and updateShelfIcon run, so both take their
        // trial-mode paths.
        isTrialMode = true
        bookSearchImageView.visibility = View.GONE
        ttsImageView.visibility = View.GONE
        chineseToggleImageView.visibility = View.GONE
        bookNoteImageView.visibility = View.GONE
        bookmarkImageView.visibility = View.GONE
        // The title text is hidden and the title no longer reacts to taps, so CLICK_TOOL_TITLE
        // cannot fire in trial mode.
        commTitleLayout.titleTextView.visibility = View.GONE
        commTitleLayout.setOnClickListener(null)
        commTitleLayout.isClickable = false
        trialToolbarContainer.visibility = View.VISIBLE
        applyCapabilities(capabilities)
        updateShelfIcon(inShelf)
    }
}
