/*
 * Sets up edge-to-edge drawing and fills the areas behind the status and navigation bars, either
 * with tagged background views on the decor view or with padding set by inset listeners.
 * Navigation bar colors pass through resolveNavigationBarColor, which forces a dark color before
 * Android O. Bar heights come from live window insets first, then from per-activity caches held in
 * weak maps, then from system values. The tags "status_bar_bg" and "navigation_bar_bg" link the
 * creating, recoloring and removing methods, so they must match everywhere.
 */
package app.util9

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.tts4.BaseActivity
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.BottomInsetsListener
import v9.Logger2
import java.util.WeakHashMap

// Static helpers: manages status bar and navigation bar insets/rendering.
object SystemBarInsets {

    /**
     * The last status bar height resolved for each activity, written on every getStatusBarHeight
     * call. Weak keys let finished activities be collected.
     */
    val statusBarInsetCache = WeakHashMap<Activity, Int>()
    /**
     * Written only when a live navigation inset is positive, so a later zero inset can fall back
     * to it.
     */
    private val navigationBarInsetCache = WeakHashMap<Activity, Int>()

    fun applyDefaultSystemBarColors(activity: BaseActivity, statusBarColor: Int) {
        applySystemBarColors(activity, statusBarColor, lightStatusBars = true, lightNavigationBars = true, navigationBarTranslucent = false)
    }

    fun applySystemBarColors(
        activity: Activity,
        statusBarColor: Int,
        lightStatusBars: Boolean,
        lightNavigationBars: Boolean,
        navigationBarTranslucent: Boolean
    ) {
        val window = activity.window
        // Content draws under both bars, which are made transparent. statusBarColor and the
        // appearance flags go to ContentInsetsListener instead of the window.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // Transparent on O and later, and the dark fallback before O.
        window.navigationBarColor = resolveNavigationBarColor(activity, Color.TRANSPARENT)

        val decorView = window.decorView as ViewGroup
        ViewCompat.setOnApplyWindowInsetsListener(decorView, ContentInsetsListener(
            activity, statusBarColor, lightNavigationBars, navigationBarTranslucent, lightStatusBars
        ))
        // Requests a fresh insets dispatch so the new listener runs even if insets were already
        // delivered.
        decorView.requestApplyInsets()
    }

    // Before Android O the navigation bar always gets the dark theme color.
    fun resolveNavigationBarColor(
        context: Context,
        color: Int
    ): Int {
        val fallbackColor = context.getColor(R.color.color_dark_1E1E1E)
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            fallbackColor
        } else {
            color
        }
    }

    fun setSystemBarColors(
        activity: Activity,
        statusBarColor: Int,
        navigationBarColor: Int,
        lightStatusBars: Boolean,
        lightNavigationBars: Boolean
    ) {
        val resolvedNavigationBarColor = resolveNavigationBarColor(activity, navigationBarColor)
        val decorView = activity.window.decorView
        // Recolors the tagged strips only if applyContentInset created them. Otherwise only the
        // window colors change.
        if (decorView is ViewGroup) {
            decorView.findViewWithTag<View>("status_bar_bg")?.setBackgroundColor(statusBarColor)
            decorView.findViewWithTag<View>("navigation_bar_bg")?.setBackgroundColor(resolvedNavigationBarColor)
        }
        activity.window.statusBarColor = statusBarColor
        activity.window.navigationBarColor = resolvedNavigationBarColor
        // A true flag gives dark icons suited to a light bar, and false gives light icons.
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).run {
            isAppearanceLightStatusBars = lightStatusBars
            isAppearanceLightNavigationBars = lightNavigationBars
        }
    }

    /**
     * Paints [color] behind the status bar and, unless it is translucent, the navigation bar, at
     * the given heights, for content laid out edge to edge.
     */
    fun applyContentInset(
        activity: Activity,
        color: Int,
        statusBarInset: Int,
        navigationBarInset: Int,
        navigationBarTranslucent: Boolean
    ) {
        val decorView = activity.window.decorView as? ViewGroup ?: return
        // Only top and bottom are used: top sizes the status strip and bottom sizes the navigation
        // strip.
        val insets = Insets.of(0, statusBarInset, 0, navigationBarInset)
        applyStatusBarBackground(decorView, insets, color)
        // When translucent, no navigation strip is created or resized, but one left by an earlier
        // call stays in place.
        if (!navigationBarTranslucent) applyNavigationBarBackground(decorView, insets, color)
    }

    /** Gives the navigation bar [color] (the dark fallback before Android O). */
    fun applyNavigationBarColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = resolveNavigationBarColor(activity, color)
    }

    fun applyStatusBarPadding(view: View) {
        // Nothing is installed when AppUtil.isAndroid15OrLater() is true, so the view gets no top
        // padding from here.
        if (AppUtil.isAndroid15OrLater()) return
        applyInsetListener(view, applyTop = true, applyBottom = false)
        view.requestApplyInsets()
    }

    fun applyNavigationBarInsetListener(activity: Activity, bottomPaddingPx: Int) {
        val decorView = activity.window.decorView as? ViewGroup ?: return
        // Replaces any listener already on the decor view, including the one set by
        // applySystemBarColors.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, BottomInsetsListener(bottomPaddingPx, 2))
        decorView.requestApplyInsets()
    }

    fun clearNavigationBarOverlay(activity: Activity) {
        // Resets all four paddings, not just the bottom, then removes the navigation strip.
        activity.findViewById<View>(android.R.id.content)?.setPadding(0, 0, 0, 0)
        (activity.window.decorView as? ViewGroup)?.findViewWithTag<View>("navigation_bar_bg")?.let {
            (activity.window.decorView as ViewGroup).removeView(it)
        }
    }

    // Live inset first, then the cached value, then the system navigation bar height.
    fun applyReaderBottomInset(view: View, activity: Activity, insets: WindowInsetsCompat?) {
        val navigationInsetBottom = insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
        val displayCutoutBottom = insets?.getInsets(WindowInsetsCompat.Type.displayCutout())?.bottom ?: 0
        // A cutout only counts alongside a navigation inset. For example, navigation 48 with
        // cutout 60 gives 60, but navigation 0 with cutout 60 gives 0.
        val navigationBottom = if (navigationInsetBottom > 0) {
            maxOf(navigationInsetBottom, displayCutoutBottom.coerceAtLeast(0))
        } else {
            0
        }
        val cachedNavigationBottom = navigationBarInsetCache[activity] ?: 0
        val frameworkNavigationBottom = getNavigationBarHeight(activity)
        // For example, live 0 with cache 96 resolves to 96, and live 0 with cache 0 and system 126
        // resolves to 126.
        val resolvedBottom = when {
            navigationBottom > 0 -> navigationBottom
            cachedNavigationBottom > 0 -> cachedNavigationBottom
            else -> frameworkNavigationBottom.coerceAtLeast(0)
        }
        if (navigationBottom > 0) {
            navigationBarInsetCache[activity] = navigationBottom
        }
        // Padding and logging happen only when the value changes, so repeated inset passes with
        // the same value cause no relayout or log line.
        if (view.paddingBottom != resolvedBottom) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, resolvedBottom)
            Logger2.log(
                "[ReaderBottomInsetDiag] live=$navigationBottom " +
                    "cache=$cachedNavigationBottom fallback=$frameworkNavigationBottom resolved=$resolvedBottom"
            )
        }
    }

    fun applyNavigationBarBackground(rootView: ViewGroup, insets: Insets, color: Int) {
        val navBarHeight = insets.bottom
        val existing = rootView.findViewWithTag<View>("navigation_bar_bg")
        // Reuses the tagged view, so repeated calls resize one strip instead of stacking new ones.
        val drawView = if (existing == null) {
            View(rootView.context).apply {
                tag = "navigation_bar_bg"
                // Maximum elevation draws the strip above every sibling, including views added
                // later.
                z = Float.MAX_VALUE
                // Gravity.BOTTOM pins the strip to the decor view's bottom edge, since the decor
                // view lays out children like a FrameLayout.
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navBarHeight).apply {
                    gravity = Gravity.BOTTOM
                }
            }.also { rootView.addView(it) }
        } else existing.apply {
            // Reassigning layoutParams triggers a new layout so the new height takes effect.
            layoutParams = layoutParams.also { it.height = navBarHeight }
        }
        // Unlike the status strip, this color goes through the pre-O fallback.
        drawView.setBackgroundColor(resolveNavigationBarColor(rootView.context, color))
    }

    fun applyStatusBarBackground(rootView: ViewGroup, insets: Insets, color: Int) {
        val statusBarHeight = insets.top
        val existing = rootView.findViewWithTag<View>("status_bar_bg")
        val drawView = if (existing == null) {
            View(rootView.context).apply {
                tag = "status_bar_bg"
                z = Float.MAX_VALUE
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight).apply {
                    gravity = Gravity.TOP
                }
            }.also { rootView.addView(it, 0) }
        } else existing.apply {
            layoutParams = layoutParams.also { it.height = statusBarHeight }
        }
        drawView.setBackgroundColor(color)
    }

    private fun applyInsetListener(view: View, applyTop: Boolean, applyBottom: Boolean) {
        ViewCompat.setOnApplyWindowInsetsListener(view, PaddingInsetsListener(applyTop, applyBottom))
    }

    fun applyImmersiveMode(activity: Activity) {
        // On Android 15 or later only edge-to-edge is enabled. Older versions use the deprecated
        // layout flags, which also extend content under both bars.
        if (AppUtil.isAndroid15OrLater()) {
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            return
        }
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    fun getStatusBarHeight(activity: Activity): Int {
        val decorView = activity.window.decorView
        val insets = ViewCompat.getRootWindowInsets(decorView)
        val insetTop = insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top?.coerceAtLeast(0) ?: 0
        val displayCutoutTop = insets?.getInsets(WindowInsetsCompat.Type.displayCutout())?.top?.coerceAtLeast(0) ?: 0
        val cachedHeight = statusBarInsetCache[activity] ?: 0
        val systemHeight = AppUtil.getStatusBarHeight(activity)
        val resolvedHeight = when {
            // The cutout only counts when there is a live status inset and it is larger. For
            // example, status 24 with cutout 32 gives 32.
            insetTop > 0 -> maxOf(insetTop, displayCutoutTop)
            cachedHeight > 0 -> cachedHeight
            // A negative AppUtil value falls through to 0.
            systemHeight >= 0 -> systemHeight
            else -> 0
        }
        // Every result is cached, including fallback values. A cached 0 is skipped on the next
        // call because only positive values are reused.
        statusBarInsetCache[activity] = resolvedHeight
        return resolvedHeight
    }

    fun getNavigationBarHeight(activity: Activity): Int {
        if (AppUtil.isAndroid15OrLater()) {
            val rootInsets = activity.window.decorView.rootWindowInsets
            // On Android 15 or later the live bottom inset is returned even when it is 0. Only
            // null insets fall through to 0.
            val bottom = rootInsets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom
            if (bottom != null) return bottom
        } else {
            // Older versions look up the system dimension by name, and a missing resource gives 0.
            val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return activity.resources.getDimensionPixelSize(resourceId)
            }
        }
        return 0
    }
}
