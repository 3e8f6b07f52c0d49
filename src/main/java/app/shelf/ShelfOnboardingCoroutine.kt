/*
 * Runs two suspend jobs for the shelf fragment, chosen by variant; any other variant throws
 * IllegalArgumentException. Variant 0 waits one second and then for the first non-null onboarding
 * anchor bounds, and only then decides whether to attach a full-screen compose overlay. Variant 1
 * runs a StartupCoroutine step on the IO dispatcher, marks the fragment active, and reloads books
 * when the category tab is showing. evaluateOnboarding writes overlayView and a stored preference,
 * and either one makes later evaluations abort.
 */
package app.shelf

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.prefs.PreferenceEditor
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.util9.SystemBarInsets
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab
import app.shelf2.ShelfFilter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import v9.Logger2

/** The shelf's background steps that the app starts: the onboarding overlay (0) and the legacy trial books' details (1); the others are in ShelfOnboardingCoroutinePending. */
class ShelfOnboardingCoroutine : suspend (CoroutineScope) -> Any? {

    val variant: Int
    val fragment: HomeBookShelfFragment

    constructor(fragment: HomeBookShelfFragment, variant: Int) {
        this.variant = variant
        this.fragment = fragment
    }

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (variant) {
            0 -> {
                // Let the shelf settle before deciding on the onboarding overlay.
                delay(1000L)
                // first() suspends until the bounds are non-null; if the scope is cancelled first,
                // evaluateOnboarding never runs.
                fragment.onboardingAnchorBounds.filterNotNull().first()
                evaluateOnboarding()
                Unit
            }
            1 -> { // syncLegacyTrialShelfBooksMissingCategory
                try {
                    try {
                        // withContext suspends until the IO step finishes, so isActive and the tab
                        // check only happen after that step completes.
                        withContext(Dispatchers.IO, StartupCoroutine(2, 1, null))
                        fragment.isActive = true
                        // Only the CATEGORY tab reloads, passing 0L and pageSize; every other tab
                        // keeps its current list.
                        if (fragment.viewModel.tabFlow.value == ShelfFilter.CATEGORY) {
                            fragment.loadBooks(0L, fragment.pageSize)
                        }
                    } catch (Cancel: CancellationException) {
                        throw Cancel
                    } catch (cx: Exception) {
                        Logger2.error("HomeBookShelfFragment", "syncLegacyTrialShelfBooksMissingCategory failed: " + cx.javaClass.simpleName + ": " + cx.message)
                    }
                } finally {
                    // finally clears reloadScheduled on success, on a logged failure and on
                    // cancellation alike.
                    fragment.reloadScheduled = false
                }
                Unit
            }
            else -> throw IllegalArgumentException("ShelfOnboardingCoroutine variant $variant (moved to ShelfOnboardingCoroutinePending)")
        }

    private fun evaluateOnboarding() {
        val added = fragment.isAdded
        val hidden = fragment.isHidden
        val hasView = fragment.view != null
        val loggedIn = SdkInitializer.requireSdk().account.session.isLoggedIn()
        val isAll = fragment.viewModel.tabFlow.value == ShelfFilter.ALL
        // isShelfTab is false whenever navigator is null, because the compared value is then null
        // rather than HomeTab.SHELF.
        val isShelfTab = (if (fragment.navigator != null) HomeMainActivity.currentTab else null) == HomeTab.SHELF
        val hasOverlay = fragment.overlayView != null
        val adapterNotEmpty = fragment.shelfAdapter.dataCount > 0
        val shown = PreferenceEditor.getInstance().preferences.getBoolean("ShelfHomeOnboardingShown", false)

        // Any failed condition cancels the overlay and clears the fragment's onboardingShown (scheduled). The stored
        // shown flag means the overlay appears at most once.
        if (hasOverlay || shown || !added || hidden || !hasView || !adapterNotEmpty || !loggedIn || !isAll || !isShelfTab) {
            fragment.onboardingShown = false
            Logger2.info("HomeBookShelfFragment", "[ShelfOnboarding] aborted after defer (not eligible)")
            return
        }

        Logger2.info("HomeBookShelfFragment", "[ShelfOnboarding] show overlay")
        val activity: Activity? = fragment.activity
        // The overlay attaches to the activity's content view, falling back to the fragment's view
        // when that is a ViewGroup. With neither, the method returns after logging "show overlay"
        // but before adding anything.
        var group: ViewGroup? = activity?.findViewById(android.R.id.content)
        if (group == null) {
            val view = fragment.view
            group = if (view is ViewGroup) {
                view
            } else return
        }
        val hostActivity = fragment.activity
        if (hostActivity != null) {
            val isLight = TtsConfig.isLightTheme()
            val colorRes = if (TtsConfig.isLightTheme()) R.color.white else R.color.color_dark_1E1E1E
            val bg = fragment.requireContext().getColor(colorRes)
            // Darken the system bars to 35% of the background colour.
            val red   = (Color.red(bg) * 0.35000002f).roundToInt()
            val green = (Color.green(bg) * 0.35000002f).roundToInt()
            val blue  = (Color.blue(bg) * 0.35000002f).roundToInt()
            val dim   = Color.rgb(red, green, blue)
            SystemBarInsets.setSystemBarColors(hostActivity, dim, dim, isLight, isLight)
        }
        val overlayComposeView = ComposeView(fragment.requireContext()).apply {
            // The composition is disposed once the overlay view is detached from its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            isClickable = true
            isFocusable = true
            setContent { ShelfOnboardingContent(fragment) }
        }
        // The raised translationZ and bringToFront keep the overlay above sibling views.
        group.addView(overlayComposeView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overlayComposeView.translationZ = 1000f
        overlayComposeView.bringToFront()
        group.invalidate()
        fragment.overlayView = overlayComposeView
        // The fragment's onboardingShown is reset while the top-level app.shelf.onboardingShown is
        // set. The saved preference makes the eligibility check abort on every later run.
        fragment.onboardingShown = false
        app.shelf.onboardingShown = true
        val prefs = PreferenceEditor.getInstance()
        prefs.editor.putBoolean("ShelfHomeOnboardingShown", true)
        prefs.save()
    }
}
