/*
 * Draws the player from a ComposeView that fills this FrameLayout. The host drives it through
 * Compose state fields (expanded, darkBackground, openSection, enterAnimation), so each setter
 * call recomposes the view. Playback data comes only from TtsUiCoordinator.state. Clicks reach the
 * stored callback fields through wrapper lambdas that read the field when the click happens, so
 * callbacks may be set before or after the view is shown. A dock item or the chapters button sets
 * openSection to open a bottom sheet, and a pick in that sheet clears openSection before
 * forwarding the value.
 */
package app.tts2

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelnetec.talnenia.R

/**
 * The full-screen TTS player that the global overlay lays over a screen. The palette holds packed
 * Compose colour values ([PlayerPalette]), turned into [Color]s where drawn. It renders the shared
 * [TtsUiCoordinator.state] with the player composables of TtsPanelUi and hands every control to
 * the callbacks the overlay sets.
 */
class AudioPlayerView(context: Context) : FrameLayout(context) {

    /** Set to play the slide-in the next time the player is shown; cleared once it has played. */
    val enterAnimation = mutableStateOf(false)

    /**
     * Starts true, so the cover and titles show until setExpanded(false).
     */
    private val expanded = mutableStateOf(true)
    /**
     * Starts false, so createTtsColors receives true (the negation) until updateBackground(true).
     */
    private val darkBackground = mutableStateOf(false)
    /**
     * Null means no sheet; any section opens the ModalBottomSheet with that section's content.
     */
    private val openSection = mutableStateOf<TtsPanelSection?>(null)

    /**
     * Each callback starts as a no-op, so a click that comes before the overlay sets it does
     * nothing; any value a callback returns is ignored.
     */
    private var onCollapse: () -> Any? = {}
    private var onVoiceClick: (String) -> Unit = {}
    private var onSpeedClick: (Float) -> Unit = {}
    private var onTimerClick: (Int) -> Unit = {}
    private var onOriginalClick: () -> Any? = {}
    private var onPreviousChapter: () -> Any? = {}
    private var onNextChapter: () -> Any? = {}
    private var onPlayPauseClick: () -> Any? = {}
    private var onChapterClick: (Int) -> Unit = {}
    private var onVoiceInstallClick: () -> Any? = {}
    private var onShelfClick: () -> Any? = {}
    private var onPurchaseClick: () -> Any? = {}

    /**
     * The setters only swap the field; Player reads it at click time, so no recomposition is
     * needed.
     */
    fun setOnCollapse(action: () -> Any?) { onCollapse = action }
    fun setOnVoiceClick(action: (String) -> Unit) { onVoiceClick = action }
    fun setOnSpeedClick(action: (Float) -> Unit) { onSpeedClick = action }
    fun setOnTimerClick(action: (Int) -> Unit) { onTimerClick = action }
    fun setOnOriginalClick(action: () -> Any?) { onOriginalClick = action }
    fun setOnPreviousChapter(action: () -> Any?) { onPreviousChapter = action }
    fun setOnNextChapter(action: () -> Any?) { onNextChapter = action }
    fun setOnPlayPauseClick(action: () -> Any?) { onPlayPauseClick = action }
    fun setOnChapterClick(action: (Int) -> Unit) { onChapterClick = action }
    fun setOnVoiceInstallClick(action: () -> Any?) { onVoiceInstallClick = action }
    fun setOnShelfClick(action: () -> Any?) { onShelfClick = action }
    fun setOnPurchaseClick(action: () -> Any?) { onPurchaseClick = action }

    /** Collapsed, the cover and book lines are left out and only the controls are shown. */
    fun setExpanded(value: Boolean) { expanded.value = value }

    fun updateBackground(dark: Boolean) { darkBackground.value = dark }

    /** Opens or closes the voice picker sheet. */
    fun showVoicePanel(visible: Boolean) { openSection.value = if (visible) TtsPanelSection.VOICE else null }

    /**
     * The ComposeView is added in init, so the composition starts once the view is attached to a
     * window.
     */
    init {
        // The player covers the host screen, so touches must not fall through to it.
        isClickable = true
        val composeView = ComposeView(context).apply {
            // The composition is disposed when the view leaves the window, which stops the state
            // collection and any running slide.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent { Player() }
        }
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun Player() {
        // Each new coordinator state recomposes the player.
        val state by TtsUiCoordinator.state.collectAsState()
        val dark by darkBackground
        // Keyed on dark, so the palette is rebuilt only when the background changes.
        val colors = remember(dark) { createTtsColors(context, !dark) }
        // Assigning section writes openSection, the same state showVoicePanel sets.
        var section by openSection
        // 0 is the resting position and 1 is one full height down; at 0.5 on a 2000px-tall view,
        // translationY is 1000px.
        val slide = remember { Animatable(0f) }
        val animate by enterAnimation
        // The effect restarts only when the flag changes. Setting it to true while it is already
        // true does not replay the slide, and clearing it at the end relaunches the effect with
        // false, which does nothing.
        LaunchedEffect(animate) {
            if (animate) {
                slide.snapTo(1f)
                slide.animateTo(0f, tween(300))
                enterAnimation.value = false
            }
        }
        // Palette entries are packed longs; toULong keeps the bits, so Color gets back the value
        // PlayerPalette stored.
        Box(
            Modifier
                .fillMaxSize()
                .graphicsLayer { translationY = slide.value * size.height }
                .background(Color(colors.screenBackgroundColor.toULong())),
        ) {
            TtsPlayerLayout(
                topPadding = spacingMedium,
                header = {
                    TtsCloseButton(stringResource(R.string.tts_player_collapse), Color(colors.iconTintColor.toULong())) { onCollapse() }
                },
                body = {
                    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Reads the state directly, so setExpanded recomposes this column.
                        if (expanded.value) {
                            state.bookCover?.let { TtsCoverImage(it, colors) }
                            Spacer(Modifier.height(16.dp))
                            Text(state.bookTitle, color = Color(colors.primaryTextColor.toULong()), maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text(state.chapterTitle, color = Color(colors.secondaryTextColor.toULong()), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(16.dp))
                        }
                        TtsPlaybackProgressBar(state.progressFraction, colors)
                        TtsFullPlayerControls(
                            isPlaying = state.isPlaying,
                            isLoading = state.isLoading,
                            hasPreviousChapter = state.hasPreviousChapter,
                            hasNextChapter = state.hasNextChapter,
                            colors = colors,
                            onOpenOriginal = { onOriginalClick() },
                            onPreviousChapter = { onPreviousChapter() },
                            onNextChapter = { onNextChapter() },
                            onPlayPause = { onPlayPauseClick() },
                            onOpenChapters = { section = TtsPanelSection.CHAPTER },
                        )
                        // The shelf and buy buttons appear only in trial mode; the shelf label
                        // follows isInBookshelf.
                        if (state.isTrialMode) {
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                                TtsActionButton(
                                    stringResource(if (state.isInBookshelf) R.string.trial_in_shelf else R.string.trial_add_to_shelf),
                                    true,
                                    colors,
                                ) { onShelfClick() }
                                TtsActionButton(stringResource(R.string.book_detail_buy_now), true, colors) { onPurchaseClick() }
                            }
                        }
                    }
                },
                footer = {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        // The dock items only choose a sheet section; the overlay callbacks run
                        // when an option inside the sheet is picked.
                        TtsDockMenuItem(R.drawable.ic_tts_voice, stringResource(R.string.tts_panel_voice_label), colors, coverSize, "tts.full_player.voice") {
                            section = TtsPanelSection.VOICE
                        }
                        TtsDockMenuItem(R.drawable.ic_tts_speed, state.speedLabel, colors, coverSize, "tts.full_player.speed") {
                            section = TtsPanelSection.SPEED
                        }
                        // The remaining time is shown while it is non-null, otherwise the timer's
                        // setting label.
                        TtsDockMenuItem(R.drawable.ic_tts_countdown_timer, state.timerRemainingLabel ?: state.timerLabel, colors, coverSize, "tts.full_player.timer") {
                            section = TtsPanelSection.TIMER
                        }
                        TtsDockMenuItem(R.drawable.ic_tts_chapter_list, stringResource(R.string.tts_full_player_chapter_label), colors, coverSize, "tts.full_player.chapter") {
                            section = TtsPanelSection.CHAPTER
                        }
                    }
                },
            )
        }
        // A picked option closes the sheet before the overlay acts on it.
        val open = section
        // open is a local copy, so it stays non-null for this pass even though the sheet callbacks
        // set section to null.
        if (open != null) {
            // skipPartiallyExpanded opens the sheet fully expanded; dismissing it sets section to
            // null, which removes the sheet on the next recomposition.
            ModalBottomSheet(
                onDismissRequest = { section = null },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                containerColor = Color(colors.sheetBackgroundColor.toULong()),
                dragHandle = { TtsDragHandle(colors) },
            ) {
                // Every pick clears section first, then forwards the voice id, speed, timer value
                // or chapter index to the stored callback.
                TtsPanelContent(
                    section = open,
                    uiState = state,
                    colors = colors,
                    onSelectVoice = { section = null; onVoiceClick(it) },
                    onMoreVoices = { section = null; onVoiceInstallClick() },
                    onSpeed = { section = null; onSpeedClick(it) },
                    onTimer = { section = null; onTimerClick(it) },
                    onChapter = { section = null; onChapterClick(it) },
                )
            }
        }
    }
}
