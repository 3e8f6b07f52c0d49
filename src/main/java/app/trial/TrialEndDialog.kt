package app.trial

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.animation.addListener
import app.util9.CoverUtils
import app.dialog.GravityDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.pelnetec.talnenia.R

/**
 * Custom "试读结束" dialog with slide-up animation.
 * Bottom-aligned, white background, smooth slide+fade animation.
 *
 * @param book              Trial book info for display
 * @param listener          Callback for button clicks
 * @param info              Optional title/subtitle, or null for defaults
 */
class TrialEndDialog(
    context: Context,
    private val book: TrialBookInfo,
    @JvmField internal val listener: TrialEndCallback,
    private val info: DialogText?
) : GravityDialog(context, 1) {

    private var shelfButton: TextView? = null
    @JvmField internal var inShelf = false
    @JvmField internal var isShowing = false
    private var dismissed = false
    @JvmField var backdropView: View? = null
    @JvmField var contentView: View? = null
    private var backdropAnimator: ObjectAnimator? = null
    private var contentAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_trial_end)

        // Full screen layout — no system bar insets so background fills entire screen.
        // Padding below handles status/nav bar overlap.
        window?.apply {
            // The window fills the screen so android.R.id.content spans it and acts as the
            // tap-to-dismiss backdrop, with the content box at the bottom.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // FLAG_DIM_BEHIND with a dim amount of 0 leaves the activity behind undimmed.
            setDimAmount(0f)
        }
        setCanceledOnTouchOutside(true)

        // The root content view is the backdrop. Its click dismisses, and it is faded out in
        // dismiss().
        backdropView = findViewById(android.R.id.content)
        contentView = findViewById(R.id.trial_end_content)

        // Apply window insets to the content box on top of its own padding
        contentView?.let { content ->
            window?.let { w ->
                val paddingLeft = content.paddingLeft
                // The layout's own padding is captured once, before the listener is installed, so
                // every insets pass starts from these values.
                val paddingTop = content.paddingTop
                val paddingRight = content.paddingRight
                val paddingBottom = content.paddingBottom
                WindowCompat.setDecorFitsSystemWindows(w, false)
                ViewCompat.setOnApplyWindowInsetsListener(
                    w.decorView,
                    ShelfPaddingInsetsListener(content, paddingLeft, paddingTop, paddingRight, paddingBottom)
                )
            }
        }

        // Resolve theme colors from attrs (works in both light/dark mode)
        val bgColorWhite = resolveColor(R.attr.theme_bg_color_white)
        val bgGray = resolveColor(R.attr.theme_wd_bg_gray)
        val borderColor = resolveColor(R.attr.theme_wd_border_secondary)

        // White background on the content box
        (findViewById<View>(R.id.trial_end_content)?.background as? GradientDrawable)
            ?.setColor(bgColorWhite)

        // Book card background
        (findViewById<View>(R.id.trial_book_card)?.background as? GradientDrawable)
            ?.setColor(bgGray)

        // Cover border
        val borderWidth = (0.5f * context.resources.displayMetrics.density + 0.5f).toInt().coerceAtLeast(1)
        (findViewById<View>(R.id.trial_cover_border)?.background as? GradientDrawable)
            ?.setStroke(borderWidth, borderColor)

        // Backdrop click to dismiss
        findViewById<View>(android.R.id.content)?.setOnClickListener { dismiss() }
        // Content click does nothing (prevents dismiss propagation)
        findViewById<View>(R.id.trial_end_content)?.setOnClickListener {}

        // Apply custom title/subtitle when present
        val title = info?.title
        // A null or empty title or subtitle keeps the layout's default text.
        if (!title.isNullOrEmpty()) {
            findViewById<TextView>(R.id.trial_end_title)?.text = title
        }
        val subtitle = info?.subtitle
        if (!subtitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.trial_end_subtitle)?.text = subtitle
        }

        // Book cover + title + author from TrialBookInfo
        val coverView = findViewById<ImageView>(R.id.trial_book_cover)
        val titleView = findViewById<TextView>(R.id.trial_book_title)
        val authorView = findViewById<TextView>(R.id.trial_book_author)

        titleView?.text = book.title
        val author = book.author
        val coverUrl = book.coverUrl

        // The author view is only made visible when an author is present. Otherwise it keeps its
        // layout visibility.
        if (!author.isNullOrEmpty()) {
            authorView?.text = book.author
            authorView?.visibility = View.VISIBLE
        }
        // A null or empty cover URL falls back to the bundled default cover.
        if (!coverUrl.isNullOrEmpty()) {
            CoverUtils.loadDefaultCover(coverView!!, coverUrl)
        } else {
            coverView?.setImageResource(R.drawable.ic_default_book_cover)
        }

        // Add to shelf button
        shelfButton = findViewById(R.id.trial_btn_add_shelf)
        // This only reports the click. The label changes when updateShelfLabel is called.
        shelfButton?.setOnClickListener {
            listener.addToShelf()
        }

        // Buy button
        findViewById<View>(R.id.trial_btn_buy)?.setOnClickListener {
            // The buy button does not close the dialog itself. Closing is left to the listener.
            listener.exitReading()
        }
    }

    override fun show() {
        // Keep the window non-focusable while it is being shown
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // The window is attached while non-focusable, and the activity's systemUiVisibility is
        // copied before the flag is cleared, so showing the dialog keeps the activity's system bar
        // state.
        super.show()
        // Inherit system UI visibility from the activity window, then make the window focusable again.
        window?.let { w ->
            var ctx: Context = context
            var activity: Activity? = null
            // Walk the ContextWrapper chain to the hosting Activity. A context with no Activity
            // leaves activity null and skips the copy.
            while (ctx is ContextWrapper) {
                if (ctx is Activity) {
                    activity = ctx
                    break
                }
                ctx = ctx.baseContext
            }
            val activityWindow = activity?.window
            if (activityWindow?.decorView != null) {
                w.decorView.systemUiVisibility = activityWindow.decorView.systemUiVisibility
            }
            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // Insets are re-dispatched after the UI flags change, so the padding listener sees the
            // current bar sizes.
            w.decorView.requestApplyInsets()
        }
        // Reset so that a dialog shown again after a dismiss can be dismissed again.
        dismissed = false
        backdropView?.alpha = 1f
        // Slide up animation on content
        contentView?.post {
            // Posted so the content has been laid out and its height is known. The content starts
            // one full height below and slides to 0 over 300 ms.
            val height = contentView?.height?.toFloat() ?: 0f
            contentView?.translationY = height
            contentAnimator = ObjectAnimator.ofFloat(contentView, "translationY", height, 0f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    override fun dismiss() {
        // Prevent double-dismiss from triggering nested animations
        if (dismissed) return
        // This stays true until the next show(), so calls made during the exit animation return
        // early.
        dismissed = true
        // Cancel any in-flight animators
        backdropAnimator?.cancel()
        contentAnimator?.cancel()
        // Fade out backdrop
        backdropAnimator = ObjectAnimator.ofFloat(backdropView, "alpha", backdropView?.alpha ?: 1f, 0f).apply {
            // The 200 ms backdrop fade is shorter than the 250 ms slide, so the backdrop is clear
            // before the window goes.
            duration = 200
            start()
        }
        // Slide down animation on content
        val contentView = contentView
        if (contentView != null) {
            contentAnimator = ObjectAnimator.ofFloat(contentView, "translationY", 0f, contentView.height.toFloat()).apply {
                duration = 250
                interpolator = AccelerateInterpolator()
                // The window is removed only when the slide-down ends. onEnd also fires after
                // cancel(), so a cancelled slide still dismisses.
                addListener(onEnd = {
                    super.dismiss()
                })
                start()
            }
        } else {
            // With no content view there is nothing to animate, so the dialog is dismissed at once
            // and exceptions from the base dismiss are ignored.
            try { super.dismiss() } catch (ignored: Exception) {}
        }
    }

    /**
     * Returns the raw data with references resolved, which is meaningful for color attributes. An
     * attribute that does not resolve leaves data at 0.
     */
    fun resolveColor(attr: Int): Int {
        val ta = android.util.TypedValue()
        context.theme.resolveAttribute(attr, ta, true)
        return ta.data
    }
    
    /**
     * The state is stored even before the button exists. The label only animates once onCreate has
     * set shelfButton.
     */
    /** True from a dismiss until the dialog is shown again. */
    val isDismissed: Boolean get() = dismissed

    /** True once one of the dialog's buttons was pressed (the click listener sets [isShowing]). */
    val buttonClicked: Boolean get() = isShowing

    /** Sets the shelf button for a book that is (or is not) on the shelf. */
    fun setInShelf(inShelf: Boolean) = updateShelfLabel(inShelf)

    fun updateShelfLabel(inShelf: Boolean) {
        this.inShelf = inShelf
        val newText = if (inShelf) context.getString(R.string.trial_in_shelf) else context.getString(R.string.trial_add_to_shelf)

        val btn = shelfButton ?: return
        // An unchanged label returns early, so repeated calls do not flicker.
        if (btn.text == newText) return

        // Fade out, then swap text and fade back in
        btn.animate()
            .alpha(0f)
            .setDuration(75)
            .withEndAction {
                // The text is swapped at alpha 0, between two 75 ms fades (150 ms in total).
                btn.text = newText
                btn.animate()
                    .alpha(1f)
                    .setDuration(75)
                    .start()
            }
            .start()
    }

    companion object {
        const val RESULT_NONE = 0
    }
}
