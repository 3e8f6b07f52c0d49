/*
 * Builds a bottom sheet dialog in code. A full-screen root holds a tappable dim layer and,
 * anchored to the bottom, a rounded sheet with a handle bar and a padded column for the subclass's
 * createContent view. onCreate parks the sheet 500dp below its place, show slides it up and fades
 * the dim in, and dismiss plays the reverse before the real dismiss. The dismissing flag makes
 * repeated dismiss calls animate only once until the next show.
 */
package app.ui4

import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.animation.addListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.dialog.GravityDialog
import com.pelnetec.talnenia.R

abstract class BaseBottomSheetDialog(context: Context) : GravityDialog(context, 1) {

    /**
     * This is read in onCreate when the background is built, so a subclass must set it before the
     * dialog is created. For example, 16dp at density 3 gives 48px corners.
     */
    protected var cornerRadiusDp = 16f
    private var sheetLayout: LinearLayout? = null
    private var dimView: View? = null
    private var contentLayout: LinearLayout? = null
    private var cancelable = true

    /** Whether a tap on the dim layer closes the sheet: it does while the sheet is cancelable. */
    val dismissOnClick: Boolean
        get() = cancelable

    /**
     * Set by the first dismiss call and cleared by show, so later dismiss calls during the
     * slide-out do nothing.
     */
    private var dismissing = false

    protected abstract fun createContent(): View

    /**
     * Scales by the screen density, e.g. 16dp at density 2.5 gives 40px. The result is not
     * rounded, so callers truncate it with toInt.
     */
    fun dpToPx(dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = FrameLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        dimView = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            setBackgroundColor(0x66000000)
            alpha = 0f
            // cancel ends in the overridden dismiss, so a tap on the dim also gets the slide-out
            // animation.
            setOnClickListener { cancel() }
        }
        root.addView(dimView)

        sheetLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val params = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM
            }
            layoutParams = params

            // Sheet background
            val bg = GradientDrawable().apply {
                val radius = dpToPx(cornerRadiusDp)
                // The radii come as x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so only the top two corners are rounded.
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
                setColor(resolveThemeColor(R.attr.theme_bg_color_white))
            }
            background = bg
        }
        val handle = View(context).apply {
            val w = dpToPx(36f).toInt()
            val h = dpToPx(4f).toInt()
            layoutParams = LinearLayout.LayoutParams(w, h).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = dpToPx(12f).toInt()
            }
            val bg = GradientDrawable().apply {
                cornerRadius = dpToPx(2f)
                setColor(resolveThemeColor(R.attr.theme_wd_border_secondary))
            }
            background = bg
        }
        sheetLayout!!.addView(handle)

        contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            val pad = dpToPx(16f).toInt()
            setPadding(pad, 0, pad, dpToPx(32f).toInt())
        }
        sheetLayout!!.addView(contentLayout)

        // Called once per onCreate, after the padded column exists.
        val content = createContent()
        contentLayout?.addView(content)

        root.addView(sheetLayout)
        // Places the sheet 500dp below its resting spot so it starts off screen, and show animates
        // from that same offset to 0.
        sheetLayout!!.translationY = dpToPx(500f)

        // Hand the hosting owners to the view tree so views inside the sheet can find them
        val lifecycleOwner = findOwner<LifecycleOwner>(context)
        val viewModelStoreOwner = findOwner<ViewModelStoreOwner>(context)
        val savedStateRegistryOwner = findOwner<SavedStateRegistryOwner>(context)
        if (lifecycleOwner != null) root.setViewTreeLifecycleOwner(lifecycleOwner)
        if (viewModelStoreOwner != null) root.setViewTreeViewModelStoreOwner(viewModelStoreOwner)
        if (savedStateRegistryOwner != null) root.setViewTreeSavedStateRegistryOwner(savedStateRegistryOwner)

        super.setContentView(root)

        window?.apply {
            // The window is full size so the root and its dim layer cover the screen. The
            // transparent background leaves only the sheet and the dim visible.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            // Suppress framework dim; we use our own dimView
            setDimAmount(0f)
        }
        setCanceledOnTouchOutside(true)
        setCancelable(cancelable)
    }

    override fun dismiss() {
        if (dismissing) return
        dismissing = true
        // Runs the base dismiss, either when the slide-out ends or at once when there is no sheet.
        val realDismiss = { callSuperDismiss() }
        dimView?.let { dim ->
            ObjectAnimator.ofFloat(dim, "alpha", dim.alpha, 0f).apply {
                duration = 200
                start()
            }
        }
        sheetLayout?.let { sheet ->
            ObjectAnimator.ofFloat(sheet, "translationY", 0f, sheet.height.toFloat()).apply {
                duration = 250
                interpolator = AccelerateInterpolator()
                addListener(onEnd = { realDismiss() })
                start()
            }
        } ?: realDismiss()
    }

    private fun callSuperDismiss() {
        try { super.dismiss() } catch (e: Exception) {}
    }

    override fun show() {
        super.show()
        // Cleared after super.show so a dialog that was dismissed before can be dismissed with
        // animation again.
        dismissing = false
        // Animate in
        sheetLayout?.post {
            dimView?.let { dim ->
                ObjectAnimator.ofFloat(dim, "alpha", dim.alpha, 1f).apply {
                    duration = 300
                    start()
                }
            }
            ObjectAnimator.ofFloat(sheetLayout, "translationY", dpToPx(500f), 0f).apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    protected fun resolveThemeColor(attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }

    // Walks the ContextWrapper chain until a context of type T is found
    private inline fun <reified T> findOwner(start: Context): T? {
        var current: Context? = start
        while (current != null) {
            if (current is T) return current as T
            val base = (current as? ContextWrapper)?.baseContext
            // Stops when there is no base context or it is the same object, so the walk cannot
            // loop forever.
            current = if (base != null && base !== current) base else null
        }
        return null
    }
}
