package app.shelf

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.common.ThemeMode
import app.common.TtsConfig
import app.flow.FilteredFlow
import v9.Logger2
import app.session.SharedSession
import home.HomeTab
import app.sync.CloudSync
import app.sync.SyncTrigger
import app.util9.SystemBarInsets
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import app.shelf2.ShelfFilter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** Roles of ShelfOnboardingCoroutine that nothing in the app builds or calls; moved out unchanged (the shelf's onboarding overlay and its flows are HomeBookShelfFragment's own). */
private class ShelfOnboardingCoroutinePending : suspend (CoroutineScope) -> Any? {

    val variant: Int
    val fragment: HomeBookShelfFragment

    constructor(fragment: HomeBookShelfFragment, variant: Int) {
        this.variant = variant
        this.fragment = fragment
    }

    /**
     * Variants 2, 4 and 5 suspend in collect until their flow completes or the coroutine is
     * cancelled.
     */
    override suspend fun invoke(p1: CoroutineScope): Any? =
        when (variant) {
            0 -> {
                // Let the shelf settle before deciding on the onboarding overlay.
                delay(1000L)
                FilteredFlow(3, fragment.onboardingAnchorBounds).first()
                // All eligibility checks run after the wait, because the fragment state may have
                // changed during it.
                evaluateOnboarding()
                Unit
            }
            2 -> fragment.viewModel.itemsFlow.collect(ShelfStateCollector(fragment, 0))
            3 -> CloudSync.service.refresh(SyncTrigger.USER_REFRESH)
            4 -> fragment.viewModel.eventsFlow.collect(ShelfStateCollector(fragment, 1))
            else -> fragment.viewModel.editStateFlow.collect(ShelfStateCollector(fragment, 2))
        }

    private fun evaluateOnboarding() {
        val added = fragment.isAdded
        val hidden = fragment.isHidden
        val hasView = fragment.view != null
        val readEnabled = TtsConfig.current().config.state.isEnabled()
        val isAll = fragment.viewModel.filterFlow.value == ShelfFilter.ALL
        val isShelfTab = (if (fragment.homeActivity != null) HomeMainActivity.currentTab else null) == HomeTab.SHELF
        val hasOverlay = fragment.overlayView != null
        val adapterNotEmpty = fragment.shelfAdapter.dataCount > 0
        val shown = SharedSession.prefs().preferences.getBoolean("ShelfHomeOnboardingShown", false)

        // Any failed condition cancels the overlay and clears onboardingScheduled. The stored
        // shown flag means the overlay appears at most once.
        if (hasOverlay || shown || !added || hidden || !hasView || !adapterNotEmpty || !readEnabled || !isAll || !isShelfTab) {
            fragment.onboardingScheduled = false
            Logger2.info("HomeBookShelfFragment", "[ShelfOnboarding] aborted after defer (not eligible)")
            return
        }

        Logger2.info("HomeBookShelfFragment", "[ShelfOnboarding] show overlay")
        val activity: Activity? = fragment.activity
        var group: ViewGroup? = activity?.findViewById(android.R.id.content)
        // If the activity's content view is unavailable, the fragment's own view is used. If that
        // is not a ViewGroup, nothing is shown.
        if (group == null) {
            val view = fragment.view
            group = if (view is ViewGroup) {
                view
            } else return
        }
        val hostActivity = fragment.activity
        if (hostActivity != null) {
            val isLight = ThemeMode.isLightTheme()
            val colorRes = if (ThemeMode.isLightTheme()) R.color.white else R.color.color_dark_1E1E1E
            val bg = fragment.requireContext().getColor(colorRes)
            // Darken the system bars to 35% of the background colour.
            val red   = (Color.red(bg) * 0.35000002f).roundToInt()
            val green = (Color.green(bg) * 0.35000002f).roundToInt()
            val blue  = (Color.blue(bg) * 0.35000002f).roundToInt()
            val dim   = Color.rgb(red, green, blue)
            SystemBarInsets.setSystemBarColors(hostActivity, dim, dim, isLight, isLight)
        }
        val overlayComposeView = ComposeView(fragment.requireContext()).apply {
            setViewCompositionStrategy(v2.o1_2.c)
            // Being clickable and focusable makes the overlay take touches instead of the shelf
            // beneath it.
            isClickable = true
            isFocusable = true
            setContent(o1.j_2(ShelfContentLambda(fragment, 0), -1654168905, true))
        }
        // Passing -1 for both sizes means MATCH_PARENT. The raised translationZ and bringToFront
        // keep the overlay above sibling views.
        group.addView(overlayComposeView, ViewGroup.LayoutParams(-1, -1))
        overlayComposeView.translationZ = 1000f
        overlayComposeView.bringToFront()
        group.invalidate()
        fragment.overlayView = overlayComposeView
        fragment.onboardingScheduled = false
        ShelfScreens.overlayShowing = true
        val prefs = SharedSession.prefs()
        // The flag is written as soon as the overlay is shown, so it is never offered again, even
        // if it is closed without interaction.
        prefs.editor.putBoolean("ShelfHomeOnboardingShown", true)
        prefs.save()
    }
}
