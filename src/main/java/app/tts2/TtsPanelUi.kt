/*
 * Builds the Compose screens of a text-to-speech player: a full-screen player sheet with a dock of
 * four panel buttons, the voice, speed, timer and chapter panels, a mini info card, the
 * full-player controls and the palette that styles them. TtsPlayerSheet records which panel the
 * user opened in expandedSection. On tablets it copies that value into sheetSection and a
 * MutableTransitionState, so the inline AnimatedTtsSheet keeps its content until its exit
 * animation ends. On phones it uses a Material ModalBottomSheet instead. TtsPanelContent turns
 * TtsPlayerUiState into option rows and passes the chosen row key, parsed back to a number, to the
 * caller's callbacks. createTtsColors builds one PlayerPalette per theme, and most composables
 * here take that palette.
 */
package app.tts2

import theme.ThemeColors.attrColor as themeAttrColor
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalOverscrollConfiguration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.pelnetec.talnenia.R
import speech.VoiceMode
import app.sleeptimer.SleepTimerState
import app.tts3.VoiceDataState
import app.state.voiceGroupsForEngine as buildVoiceGroups
import app.tts4.TtsConfig
import tts.PlaybackUtils

/**
 * spacingMedium (32dp) is also the size of the small chapter buttons in the full player. Through
 * offsetDefault, it is also how far below its resting place the inline tablet sheet sits while
 * hidden.
 */
val spacingMedium = 32.dp
val spacingLarge = 48.dp

/**
 * paddingDefault is gapSmall under another name, so changing gapSmall also changes the gap between
 * voice list rows and the player's top padding on phones in landscape.
 */
val gapSmall = 8.dp
val paddingDefault = gapSmall
val offsetDefault = spacingMedium

val coverSize = 64.dp

val sheetMaxHeight = 330.dp
val sheetPeekHeight = 104.dp
val panelHeight = 118.dp
val sheetFullHeight = 160.dp
val sheetExpandedHeight = 213.dp

/**
 * Copied once into a List when this file's top-level values are set up. The speed panel builds one
 * row per entry, in this order, keyed by each speed's toString.
 */
val playbackSpeeds: List<Float> = PlaybackUtils.PLAYBACK_SPEEDS.toList()

/**
 * Sets the window navigation bar color to match whatever is drawn behind it: the screen background
 * on wide layouts, the sheet background otherwise.
 */
@Composable
fun TtsOrientationEffect(
    panel: TtsPanelSection,
    colors: PlayerPalette,
    isLandscape: Boolean,
    isTablet: Boolean
) {
    val view = LocalView.current
    val configuration = LocalConfiguration.current

    // SideEffect runs after every successful composition, so the bar color follows palette and
    // orientation changes without needing keys.
    SideEffect {
        // If the view's context is not itself an Activity, there is no window to reach and the
        // effect does nothing.
        val window = (view.context as? Activity)?.window ?: return@SideEffect
        // A layout counts as wide if the caller says tablet or landscape, or if the live
        // configuration reports landscape, so either source is enough.
        val isWideLayout = isTablet || isLandscape ||
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        window.navigationBarColor =
            (if (isWideLayout) Color(colors.screenBackgroundColor.toULong()) else Color(colors.sheetBackgroundColor.toULong())).toArgb()
    }
}

/**
 * Inline overlay sheet for tablets. A full-size scrim dismisses on tap, and a bottom-aligned panel
 * fades and slides into place. The caller owns the transition state, so content stays composed
 * while the exit runs.
 */
@Composable
fun AnimatedTtsSheet(
    onDismiss: () -> Unit,
    state: MutableTransitionState<Boolean>,
    colors: PlayerPalette,
    content: @Composable () -> Unit
) {
    val activity = LocalContext.current as? ComponentActivity
    val dismissLabel = stringResource(R.string.tts_player_dismiss_sheet)

    // Lets the system back gesture close the sheet while it is shown
    DisposableEffect(activity, onDismiss) {
        // The callback is enabled from the start, so while this sheet is composed it takes the
        // back event before callbacks added earlier. Keying the effect on activity and onDismiss
        // swaps in a new callback when either changes. onDispose removes it, so back behaves
        // normally again once the sheet leaves composition.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onDismiss()
            }
        }
        // When the context is not a ComponentActivity, no callback is added and back does not
        // close the sheet.
        activity?.onBackPressedDispatcher?.addCallback(callback)
        onDispose { callback.remove() }
    }

    // The offset targets 0dp when shown and offsetDefault (32dp) below when hidden. It uses the
    // same 260ms and 220ms durations as the fade, so the slide and fade finish together.
    val sheetOffset by animateDpAsState(
        targetValue = if (state.targetState) 0.dp else offsetDefault,
        animationSpec = tween(durationMillis = if (state.targetState) 260 else 220),
        label = "inlineTtsSheetOffset"
    )

    AnimatedVisibility(
        visibleState = state,
        enter = fadeIn(animationSpec = tween(durationMillis = 260)),
        exit = fadeOut(animationSpec = tween(durationMillis = 220))
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The scrim fills the overlay and calls onDismiss on tap. dismissLabel gives
            // accessibility services a label for that click.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .clickable(onClickLabel = dismissLabel, onClick = onDismiss)
            )
            // Declared after the scrim so it is drawn above it. It is clipped to rounded top
            // corners and sits at the bottom of the overlay.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = sheetOffset)
                    .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                    .background(Color(colors.sheetBackgroundColor.toULong()))
            ) {
                content()
            }
        }
    }
}

/**
 * Full-width text button. Passing null indication turns off the ripple, so the only press feedback
 * is the Surface color swap driven by collectIsPressedAsState.
 */
@Composable
fun TtsActionButton(text: String, enabled: Boolean, colors: PlayerPalette, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val buttonModifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Button,
            onClick = onClick
        )
    buttonModifier.registerTestTag { "tts.sheet.action" }
    // Enabled and pressed gives the pressed color, enabled otherwise gives the option background,
    // and disabled gives the disabled background whatever the press state.
    Surface(
        modifier = buttonModifier,
        shape = RoundedCornerShape(12.dp),
        color = if (enabled) { if (isPressed) Color(colors.voicePressedBackgroundColor.toULong()) else Color(colors.sheetOptionBackgroundColor.toULong()) } else Color(colors.sheetOptionDisabledBackgroundColor.toULong())
    ) {
        Box(
            modifier = Modifier.padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                style = TextStyle(
                    color = if (enabled) Color(colors.primaryTextColor.toULong()) else Color(colors.sheetOptionDisabledTextColor.toULong()),
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            )
        }
    }
}

/**
 * Single-choice panel: a title, an optional footer note, an optional empty message and a lazy list
 * of rows. The row's key string goes to onSelect, and parsing that key is left to the caller.
 */
@Composable
fun TtsOptionSheet(
    title: String,
    colors: PlayerPalette,
    items: List<SimpleOptionItem>,
    onSelect: (String) -> Unit,
    testTag: String,
    listMaxHeight: Dp = 350.dp,
    emptyText: String? = null,
    footer: String? = null
) {
    val context = LocalContext.current
    val lockedLabel = stringResource(R.string.tts_chapter_locked)
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val isTablet = remember(context) { isTabletDevice(context) }
    // Configuration reports 0 when screen width is undefined, so the minimum width is forced only
    // on tablets with a known width. For example, an 800dp-wide tablet gets widthIn(min = 800dp)
    // and the panel spans the screen, while phones only fill the width they are given.
    val maxWidth = if (isTablet && screenWidthDp > 0) screenWidthDp.dp else Dp.Unspecified
    val sheetModifier = Modifier
        .fillMaxWidth()
        .then(if (maxWidth != Dp.Unspecified) Modifier.widthIn(min = maxWidth) else Modifier)
        .navigationBarsPadding()
        .padding(start = 16.dp, end = 16.dp, bottom = 32.dp)
    sheetModifier.registerTestTag { testTag }
    Column(modifier = sheetModifier.semantics { paneTitle = title }) {
        Text(
            text = title,
            style = TextStyle(
                color = Color(colors.primaryTextColor.toULong()),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 24.sp
            )
        )
        // The footer appears only when it is non-null and not blank, so a whitespace-only string
        // shows nothing.
        if (!footer.isNullOrBlank()) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                shape = RoundedCornerShape(8.dp),
                color = Color(colors.sheetTabBackgroundColor.toULong())
            ) {
                Text(
                    text = footer,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    style = TextStyle(color = Color(colors.secondaryTextColor.toULong()), fontSize = 13.sp, lineHeight = 18.sp)
                )
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The empty message needs both an empty list and an emptyText. The speed and timer panels
        // pass none, so their empty lists show nothing. The LazyColumn below is still composed,
        // with no rows.
        if (items.isEmpty() && emptyText != null) {
            Text(
                text = emptyText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 32.dp),
                textAlign = TextAlign.Center,
                style = TextStyle(color = Color(colors.secondaryTextColor.toULong()), fontSize = 14.sp, lineHeight = 20.sp)
            )
        }
        // If the selected row is at index 5, the list jumps to 5. If no row is selected,
        // indexOfFirst gives -1, which is coerced to 0, so the list opens at the top. If the list
        // is empty, 0 is not in items.indices and no scroll happens. The effect reruns only when
        // the selected index changes, and scrollToItem jumps without animating.
        val selectedIndex = items.indexOfFirst { it.isSelected }.coerceAtLeast(0)
        val listState = rememberLazyListState()
        LaunchedEffect(selectedIndex) {
            if (selectedIndex in items.indices) {
                listState.scrollToItem(selectedIndex)
            }
        }
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = listMaxHeight),
            state = listState,
            contentPadding = PaddingValues(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each row's test tag joins the panel tag and the row key, for example
            // "tts.sheet.speed.1.5". Locked rows ignore clicks, use the disabled text color and
            // show the locked label at their end. Selected rows use the tab-selected background.
            items(items) { item ->
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("$testTag.${item.key}")
                        .clickable(enabled = !item.isLocked) { onSelect(item.key) },
                    shape = RoundedCornerShape(12.dp),
                    color = if (item.isSelected) Color(colors.sheetTabSelectedBackgroundColor.toULong()) else Color(colors.sheetOptionBackgroundColor.toULong())
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = item.label,
                            modifier = Modifier.weight(1f),
                            style = TextStyle(
                                color = if (item.isLocked) Color(colors.sheetOptionDisabledTextColor.toULong()) else Color(colors.primaryTextColor.toULong()),
                                fontSize = 14.sp,
                                lineHeight = 20.sp
                            )
                        )
                        if (item.isLocked) {
                            Text(
                                text = lockedLabel,
                                style = TextStyle(color = Color(colors.tertiaryTextColor.toULong()), fontSize = 12.sp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a cover from a URI string in a platform ImageView, clipped to rounded corners over the
 * placeholder color. CENTER_CROP fills the box, which defaults to 207 by 276dp, and crops whatever
 * overflows.
 */
@Composable
fun TtsCoverImage(
    coverPath: String,
    colors: PlayerPalette,
    coverWidth: Dp = 207.dp,
    coverHeight: Dp = 276.dp
) {
    Box(
        modifier = Modifier
            .width(coverWidth)
            .height(coverHeight)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(colors.coverPlaceholderColor.toULong()))
    ) {
        // factory creates the ImageView once. update runs on first composition and again when
        // coverPath changes, because it reads coverPath, and each run reloads the image from the
        // parsed URI.
        AndroidView(
            factory = { context ->
                ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            },
            modifier = Modifier.fillMaxSize(),
            update = { imageView -> imageView.setImageURI(Uri.parse(coverPath)) }
        )
    }
}

/**
 * Bottom control row of the full player: an open-original item on the left, previous, play/pause
 * and next chapter buttons in the centre, and a chapter list item on the right.
 */
@Composable
fun TtsFullPlayerControls(
    isPlaying: Boolean,
    isLoading: Boolean,
    hasPreviousChapter: Boolean,
    hasNextChapter: Boolean,
    colors: PlayerPalette,
    onOpenOriginal: () -> Unit,
    onPreviousChapter: () -> Unit,
    onNextChapter: () -> Unit,
    onPlayPause: () -> Unit,
    onOpenChapters: () -> Unit
) {
    // Loading counts as playing for this label. The play label appears only when the player is
    // neither playing nor loading, so a loading player offers pause.
    val playPauseLabel = stringResource(
        if (!isPlaying && !isLoading) R.string.tts_notification_action_play else R.string.tts_notification_action_pause
    )
    // Loading wins over playing. For example, isLoading and isPlaying both true give the loading
    // state text.
    val stateLabel = stringResource(
        when {
            isLoading -> R.string.tts_player_state_loading
            isPlaying -> R.string.tts_player_state_playing
            else -> R.string.tts_player_state_paused
        }
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The two side boxes share the leftover width equally through weight(1f), so the centre
        // row stays centred whatever the widths of the side labels.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            TtsMenuItem(
                iconRes = R.drawable.ic_tts_back_to_read,
                label = stringResource(R.string.tts_full_player_original_label),
                colors = colors,
                testTag = "tts.full_player.original",
                onClick = onOpenOriginal
            )
        }

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Chapter buttons are 32dp, which is under TtsControlButton's 40dp threshold, so they
            // get a 25dp icon. With no previous chapter the button is disabled and its icon fades.
            TtsControlButton(
                iconRes = R.drawable.ic_tts_previous,
                isActive = hasPreviousChapter,
                buttonSize = spacingMedium,
                testTag = "tts.full_player.previous_chapter",
                contentDescription = stringResource(R.string.tts_panel_previous_chapter),
                onClick = onPreviousChapter,
                iconTint = Color(colors.secondaryTextColor.toULong())
            )

            Spacer(modifier = Modifier.width(16.dp))

            // While loading, the play button is replaced by a spinner in the same 72dp circle. It
            // keeps the same test tag and semantics, and stays clickable, so onPlayPause can still
            // be called during loading.
            if (isLoading) {
                val loadingModifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color(colors.playButtonBackgroundColor.toULong()))
                    .clickable(role = Role.Button, onClick = onPlayPause)
                loadingModifier.registerTestTag { "tts.full_player.play_pause" }
                Box(
                    modifier = loadingModifier.semantics {
                        contentDescription = playPauseLabel
                        stateDescription = stateLabel
                    },
                    contentAlignment = Alignment.Center
                ) {
                    LoadingIndicator(Color(colors.playButtonPlayIconColor.toULong()), Modifier.size(36.dp))
                }
            } else {
                // 72dp is over the 40dp threshold, so the icon is 36dp. The icon and its tint
                // switch between the play and pause variants on isPlaying.
                TtsControlButton(
                    iconRes = if (isPlaying) R.drawable.ic_tts_pause else R.drawable.ic_tts_play,
                    isActive = true,
                    buttonSize = 72.dp,
                    testTag = "tts.full_player.play_pause",
                    contentDescription = playPauseLabel,
                    onClick = onPlayPause,
                    stateDescription = stateLabel,
                    backgroundColor = Color(colors.playButtonBackgroundColor.toULong()),
                    iconTint = if (isPlaying) Color(colors.playButtonPauseIconColor.toULong()) else Color(colors.playButtonPlayIconColor.toULong())
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            TtsControlButton(
                iconRes = R.drawable.ic_tts_next,
                isActive = hasNextChapter,
                buttonSize = spacingMedium,
                testTag = "tts.full_player.next_chapter",
                contentDescription = stringResource(R.string.tts_panel_next_chapter),
                onClick = onNextChapter,
                iconTint = Color(colors.secondaryTextColor.toULong())
            )
        }

        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterEnd) {
            TtsMenuItem(
                iconRes = R.drawable.ic_tts_chapter_list,
                label = stringResource(R.string.tts_full_player_chapter_label),
                colors = colors,
                testTag = "tts.full_player.chapters",
                onClick = onOpenChapters
            )
        }
    }
}

/**
 * Mini player row. A tap anywhere outside the buttons calls onOpen, and the action buttons shrink
 * on narrow widths.
 */
@Composable
fun TtsInfoCard(
    title: String,
    subtitle: String,
    badgeLabel: String,
    colors: PlayerPalette,
    isPlaying: Boolean,
    isLoading: Boolean,
    hasNextChapter: Boolean,
    onPlayPause: () -> Unit,
    onNextChapter: () -> Unit,
    onClose: () -> Unit,
    onOpen: () -> Unit
) {
    // The close button and play/pause are always shown. The next button adds one when
    // hasNextChapter. Example: a next chapter gives 1 + 2 = 3.
    val actionCount = (if (hasNextChapter) 1 else 0) + 2
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Each button gets at most a third of its share of the width. For example, at 360dp with a
        // next chapter, 360 / (3 × 3) = 40dp. Without a next chapter, 360 / 6 = 60dp, which the
        // 48dp cap brings down to 48dp.
        val actionSize = minOf(spacingLarge, maxWidth / (actionCount * 3))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onOpen),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(color = Color(colors.primaryTextColor.toULong()), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                )
                Text(
                    text = subtitle,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(color = Color(colors.secondaryTextColor.toULong()), fontSize = 13.sp)
                )
                // The badge line is added only for a non-empty label, so an empty string removes
                // it rather than leaving a blank line.
                if (badgeLabel.isNotEmpty()) {
                    Text(
                        text = badgeLabel,
                        style = TextStyle(color = Color(colors.tertiaryTextColor.toULong()), fontSize = 11.sp)
                    )
                }
            }
            // During loading this button stays in place, disabled and faded. Its label follows
            // isPlaying alone, unlike the full player, which also treats loading as playing.
            TtsControlButton(
                iconRes = if (isPlaying) R.drawable.ic_tts_pause else R.drawable.ic_tts_play,
                isActive = !isLoading,
                buttonSize = actionSize,
                testTag = "tts.mini_player.play_pause",
                contentDescription = stringResource(
                    if (isPlaying) R.string.tts_notification_action_pause else R.string.tts_notification_action_play
                ),
                onClick = onPlayPause,
                iconTint = Color(colors.iconTintColor.toULong())
            )
            if (hasNextChapter) {
                TtsControlButton(
                    iconRes = R.drawable.ic_tts_next,
                    isActive = true,
                    buttonSize = actionSize,
                    testTag = "tts.mini_player.next_chapter",
                    contentDescription = stringResource(R.string.tts_panel_next_chapter),
                    onClick = onNextChapter,
                    iconTint = Color(colors.iconTintColor.toULong())
                )
            }
            // The close button keeps its own fixed 32dp size and does not use actionSize.
            TtsCloseButton(
                contentDescription = stringResource(R.string.tts_player_dismiss_sheet),
                tint = Color(colors.iconTintColor.toULong()),
                onClick = onClose
            )
        }
    }
}

/**
 * Full-screen player with a dock that opens one option panel at a time. expandedSection holds the
 * panel the user opened. sheetSection holds what the tablet inline sheet is currently drawing, and
 * it lags behind so content stays put during the exit animation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TtsPlayerSheet(
    state: TtsPlayerUiState,
    isVisible: Boolean,
    onClose: () -> Unit,
    onPlay: () -> Unit,
    onPause: (String) -> Unit,
    onStop: (Float) -> Unit,
    onSeekForward: (Int) -> Unit,
    onSeekBack: () -> Unit,
    onChapter: () -> Unit,
    onVoice: () -> Unit,
    onSpeed: () -> Unit,
    onTimer: (Int) -> Unit,
    onMoreVoices: () -> Unit,
    onSelect: () -> Unit,
    onShelf: () -> Unit,
) {
    val onSpeedAction = rememberStableAction(onSpeed)
    val expandedSection = remember { mutableStateOf<TtsPanelSection?>(null) }
    val sheetSection = remember { mutableStateOf<TtsPanelSection?>(null) }
    // The sheet counts as open only when both UI-state flags are set, which is separate from the
    // isVisible parameter. activeSection is null while the sheet is closed, so a leftover
    // expandedSection cannot drive the tablet sheet.
    val isSheetOpen = state.isVisible && state.isFullPlayerVisible
    val isLightTheme = TtsConfig.isLightTheme()
    val context = LocalContext.current

    val title = stringResource(R.string.tts_player_name)

    val configuration = LocalConfiguration.current
    val isTablet = remember(context) { isTabletDevice(context) }
    val sheetVisibility = remember { MutableTransitionState(false) }
    // The palette is rebuilt only when the theme flag changes, not on every recomposition.
    val colors = remember(isLightTheme) { createTtsColors(context, isLightTheme) }
    val activeSection = if (isSheetOpen) expandedSection.value else null

    // If the caller hides the player through isVisible while the UI state still reports it open,
    // onClose is requested, at most once per change of these two keys.
    LaunchedEffect(isSheetOpen, isVisible) {
        if (!isVisible && isSheetOpen) {
            onClose()
        }
    }

    // On tablets the panel is shown in the inline sheet, which is emptied once its exit animation ends
    LaunchedEffect(
        isTablet,
        activeSection,
        isSheetOpen,
        sheetVisibility.targetState,
        sheetVisibility.currentState
    ) {
        if (!isTablet) return@LaunchedEffect
        // Keying on currentState makes this effect run again when the exit animation settles, and
        // only then is sheetSection cleared. For example, closing sets targetState to false, the
        // old section fades out over 220ms, then currentState turns false and sheetSection becomes
        // null, which removes AnimatedTtsSheet.
        if (activeSection != null && isSheetOpen) {
            sheetSection.value = activeSection
            sheetVisibility.targetState = true
        } else {
            sheetVisibility.targetState = false
            if (!sheetVisibility.currentState) {
                sheetSection.value = null
            }
        }
    }

    // When isVisible is already true the sheet appears with no enter animation. Otherwise it
    // slides up from one full height below over 300ms. The exit always slides down over 250ms.
    val enterTransition = if (isVisible) {
        EnterTransition.None
    } else {
        slideInVertically(animationSpec = tween(durationMillis = 300)) { fullHeight -> fullHeight }
    }
    AnimatedVisibility(
        visible = isSheetOpen,
        enter = enterTransition,
        exit = slideOutVertically(animationSpec = tween(durationMillis = 250)) { fullHeight -> fullHeight }
    ) {
        // The top padding shrinks to 8dp on phones in landscape and is 32dp everywhere else.
        TtsPlayerLayout(
            topPadding = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet) gapSmall else spacingMedium,
            header = {
                TtsCloseButton(contentDescription = title, tint = Color(colors.iconTintColor.toULong()), onClick = onPlay)
            },
            body = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onSelect),
                    contentAlignment = Alignment.Center
                ) {
                    TtsSectionTitle(colors = colors, title = title)
                }
            },
            footer = {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // Each dock item first stores its section in expandedSection, which opens the
                    // matching panel further down, and then calls one of the sheet's callbacks.
                    TtsDockMenuItem(
                        iconRes = R.drawable.ic_tts_play,
                        label = stringResource(R.string.tts_panel_voice_label),
                        colors = colors,
                        itemWidth = coverSize,
                        testTag = "tts.full_player.voice",
                        onClick = {
                            expandedSection.value = TtsPanelSection.VOICE
                            onSeekBack()
                        }
                    )
                    TtsDockMenuItem(
                        iconRes = R.drawable.ic_tts_speed,
                        label = stringResource(R.string.tts_panel_speed_label),
                        colors = colors,
                        itemWidth = coverSize,
                        testTag = "tts.full_player.speed",
                        onClick = {
                            expandedSection.value = TtsPanelSection.SPEED
                            onChapter()
                        }
                    )
                    TtsDockMenuItem(
                        iconRes = R.drawable.ic_tts_countdown_timer,
                        label = stringResource(R.string.tts_panel_timer_label),
                        colors = colors,
                        itemWidth = coverSize,
                        testTag = "tts.full_player.timer",
                        onClick = {
                            expandedSection.value = TtsPanelSection.TIMER
                            onVoice()
                        }
                    )
                    TtsDockMenuItem(
                        iconRes = R.drawable.ic_tts_chapter_list,
                        label = stringResource(R.string.tts_full_player_chapter_label),
                        colors = colors,
                        itemWidth = coverSize,
                        testTag = "tts.full_player.chapter",
                        onClick = {
                            expandedSection.value = TtsPanelSection.CHAPTER
                            onSpeedAction()
                        }
                    )
                }
            }
        )
    }

    // Any orientation change closes the open panel. The effect also runs on first composition,
    // when the value is already null.
    LaunchedEffect(configuration.orientation) {
        expandedSection.value = null
    }

    // Tablets draw the inline sheet whenever sheetSection is set, including while it animates out.
    // Phones compose the modal sheet only while a section is chosen and the player sheet is open.
    if (isTablet) {
        val section = sheetSection.value
        if (section != null) {
            AnimatedTtsSheet(
                onDismiss = { expandedSection.value = null },
                state = sheetVisibility,
                colors = colors
            ) {
                TtsPanelContent(
                    section = section,
                    uiState = state,
                    colors = colors,
                    onSelectVoice = onPause,
                    onMoreVoices = onMoreVoices,
                    onSpeed = onStop,
                    onTimer = onSeekForward,
                    onChapter = onTimer
                )
            }
        }
    } else if (expandedSection.value != null && isSheetOpen) {
        // The branch condition has just checked expandedSection.value for null in this same
        // composition.
        val section = requireNotNull(expandedSection.value)
        // skipPartiallyExpanded makes the sheet open straight to full height. A dismiss clears
        // expandedSection, and that drops this branch and with it the sheet.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { expandedSection.value = null },
            sheetState = sheetState,
            sheetMaxWidth = if (isTablet) Dp.Unspecified else BottomSheetDefaults.SheetMaxWidth,
            shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
            containerColor = Color(colors.sheetBackgroundColor.toULong()),
            dragHandle = { TtsDragHandle(colors) },
            contentWindowInsets = { WindowInsets.navigationBars }
        ) {
            TtsPanelContent(
                section = section,
                uiState = state,
                colors = colors,
                onSelectVoice = onPause,
                onMoreVoices = onMoreVoices,
                onSpeed = onStop,
                onTimer = onSeekForward,
                onChapter = onTimer
            )
        }
    }
}

/**
 * Dock entry with an icon over a one-line label. The fixed itemWidth gives all four entries the
 * same width under SpaceEvenly, and long labels end in an ellipsis instead of wrapping.
 */
@Composable
fun TtsDockMenuItem(
    iconRes: Int,
    label: String,
    colors: PlayerPalette,
    itemWidth: Dp,
    testTag: String,
    onClick: () -> Unit
) {
    val itemModifier = Modifier
        .width(itemWidth)
        .clickable(role = Role.Button, onClick = onClick)
    itemModifier.registerTestTag { testTag }
    Column(
        modifier = itemModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has no description of its own. The clickable parent merges its children's
        // semantics, so the label text is what gets announced.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(colors.iconTintColor.toULong())
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = Color(colors.secondaryTextColor.toULong()),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            )
        )
    }
}

// Overscroll effects need hardware acceleration, so they are switched off without it
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TtsOverscrollCompat(content: @Composable () -> Unit) {
    // Providing null for the overscroll configuration removes the overscroll effect from every
    // scrollable inside content. With hardware acceleration, content runs unchanged.
    if (!LocalView.current.isHardwareAccelerated) {
        CompositionLocalProvider(LocalOverscrollConfiguration provides null) {
            content()
        }
    } else {
        content()
    }
}

/**
 * Small caption above a list. Its color comes from themeAttrColor, given the palette's tertiary
 * color and the theme_wd_text_tertiary attribute.
 */
@Composable
fun TtsSectionTitle(colors: PlayerPalette, title: String) {
    val textColor = themeAttrColor(Color(colors.tertiaryTextColor.toULong()), R.attr.theme_wd_text_tertiary)
    val titleModifier = Modifier
        .fillMaxWidth()
        .padding(top = 4.dp, bottom = 12.dp)
    titleModifier.registerTestTag { "tts.sheet.section_title" }
    Text(
        text = title,
        modifier = titleModifier,
        style = TextStyle(color = textColor, fontSize = 13.sp, lineHeight = 18.sp)
    )
}

/**
 * Three-part column. The header sits at the top, the footer at the bottom, and the body takes all
 * the height between them through weight(1f) and is centred there. Navigation-bar padding is
 * applied before the top padding, so both add up.
 */
@Composable
fun TtsPlayerLayout(
    topPadding: Dp,
    header: @Composable () -> Unit,
    body: @Composable () -> Unit,
    footer: @Composable () -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(top = topPadding)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            header()
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                body()
            }
            footer()
        }
    }
}

/**
 * Status line for voice preparation. It keeps at least 16dp of height even when empty.
 */
@Composable
fun TtsVoiceStatusText(isLoading: Boolean, isPreparing: Boolean, colors: PlayerPalette, message: String?) {
    // produceState starts at false and relaunches when either flag changes, so the status becomes
    // visible from the frame after loading or preparing turns true.
    val showStatus by produceState(initialValue = false, isLoading, isPreparing) {
        value = isLoading || isPreparing
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        if (showStatus || message != null) {
            // A non-null message is shown instead of the default preparing text, and it also shows
            // when neither flag is set.
            val statusText = message ?: stringResource(R.string.tts_ai_voice_preparing)
            Modifier.registerTestTag { "tts.voice.status" }
            Text(
                text = statusText,
                modifier = Modifier,
                style = TextStyle(color = Color(colors.tertiaryTextColor.toULong()), fontSize = 11.sp, lineHeight = 16.sp)
            )
        }
    }
}

/**
 * Thin progress bar. A full-width 4dp track has the active segment drawn over it, both vertically
 * centred in a 22dp box.
 */
@Composable
fun TtsPlaybackProgressBar(progress: Float, colors: PlayerPalette) {
    Column(modifier = Modifier.fillMaxWidth()) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp)
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(Color(colors.progressTrackColor.toULong()))
            )
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(maxWidth * progress.coerceIn(0f, 1f))
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(Color(colors.progressActiveColor.toULong()))
            )
        }
    }
}

/**
 * Round icon button. Its semantics sit on the container, since the icon itself is left without a
 * description.
 */
@Composable
fun TtsControlButton(
    iconRes: Int,
    isActive: Boolean,
    buttonSize: Dp,
    testTag: String,
    contentDescription: String,
    onClick: () -> Unit,
    stateDescription: String? = null,
    backgroundColor: Color = Color.Transparent,
    iconTint: Color,
    iconSize: Dp = Dp.Unspecified
) {
    // An explicit iconSize wins. Otherwise buttons over 40dp get a 36dp icon and smaller ones
    // 25dp, so a 72dp play button gets 36dp, and a 32dp or exactly 40dp button gets 25dp.
    val resolvedIconSize = if (iconSize != Dp.Unspecified) {
        iconSize
    } else if (buttonSize > 40.dp) {
        36.dp
    } else {
        25.dp
    }
    val buttonModifier = Modifier
        .size(buttonSize)
        .clip(CircleShape)
        .background(backgroundColor)
        .clickable(enabled = isActive, role = Role.Button, onClick = onClick)
    buttonModifier.registerTestTag { testTag }
    // stateDescription is set only when one is given, so plain buttons announce only their content
    // description.
    Box(
        modifier = buttonModifier.semantics {
            this.contentDescription = contentDescription
            if (stateDescription != null) {
                this.stateDescription = stateDescription
            }
        },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(resolvedIconSize),
            tint = if (isActive) iconTint else iconTint.copy(alpha = 0.3f)
        )
    }
}

/**
 * 根据不同的 section 渲染对应的面板内容
 */
@Composable
fun TtsPanelContent(
    section: TtsPanelSection,
    uiState: TtsPlayerUiState,
    colors: PlayerPalette,
    onSelectVoice: (String) -> Unit,
    onMoreVoices: () -> Unit,
    onSpeed: (Float) -> Unit,
    onTimer: (Int) -> Unit,
    onChapter: (Int) -> Unit
) {
    when (section) {
        TtsPanelSection.VOICE -> {
            // The rows come from buildVoiceGroups(uiState), while the subtitle is chosen from
            // uiState.voiceGroups. Any group keyed "server" selects one of the two panel
            // subtitles, depending on hasLocalTts. Without such a group, the local-only preference
            // picks the local description and anything else the cloud one.
            val voiceGroups = buildVoiceGroups(uiState)
            val subtitle = stringResource(
                if (uiState.voiceGroups.any { it.key == "server" }) {
                    if (uiState.hasLocalTts) {
                        R.string.tts_voice_panel_subtitle_with_local
                    } else {
                        R.string.tts_voice_panel_subtitle_without_local
                    }
                } else if (uiState.preferredSource == VoiceMode.LOCAL_ONLY) {
                    R.string.tts_source_local_description
                } else {
                    R.string.tts_source_cloud_description
                }
            )
            TtsVoiceList(
                voices = voiceGroups,
                uiState = uiState,
                subtitle = subtitle,
                colors = colors,
                onSelectVoice = { voiceId ->
                    onSelectVoice(voiceId)
                },
                onMoreVoices = onMoreVoices,
                isRefreshing = uiState.isRefreshingVoices
            )
        }

        TtsPanelSection.SPEED -> {
            val title = stringResource(R.string.tts_panel_speed_label)
            // For example, 1.5f becomes key "1.5" and label "1.5X", and 1.0f becomes "1.0X". A row
            // is selected only when its Float equals selectedSpeed exactly.
            val items = playbackSpeeds.map { speed ->
                SimpleOptionItem(speed.toString(), "${speed}X", speed == uiState.selectedSpeed, false)
            }
            TtsOptionSheet(
                title = title,
                colors = colors,
                items = items,
                onSelect = { key -> key.toFloatOrNull()?.let(onSpeed) },
                testTag = "tts.sheet.speed"
            )
        }

        TtsPanelSection.TIMER -> {
            // The remaining-time note exists only when the state has a label. It is passed as the
            // footer, so a blank label is also hidden.
            val remainingText = uiState.timerRemainingLabel?.let { remaining ->
                stringResource(R.string.tts_panel_timer_remaining_format, remaining)
            }
            val title = stringResource(R.string.tts_panel_timer_label)
            // Each minute option becomes a row keyed by its number. A value of 0 or less shows the
            // timer-off label, and for example 30 shows the formatted minutes text for 30.
            // Selecting "30" calls onTimer(30) through toIntOrNull.
            val items = SleepTimerState.MINUTE_OPTIONS.map { minutes ->
                val timerOffLabel = stringResource(R.string.tts_panel_timer_off)
                val timerMinuteLabel = stringResource(R.string.tts_panel_timer_minutes_format, minutes)
                SimpleOptionItem(
                    minutes.toString(),
                    if (minutes > 0) timerMinuteLabel else timerOffLabel,
                    minutes == uiState.selectedTimerMinutes,
                    false
                )
            }
            TtsOptionSheet(
                title = title,
                colors = colors,
                items = items,
                onSelect = { key -> key.toIntOrNull()?.let(onTimer) },
                testTag = "tts.sheet.timer",
                footer = remainingText
            )
        }

        TtsPanelSection.CHAPTER -> {
            val title = stringResource(R.string.tts_full_player_chapter_label)
            // Chapter rows are keyed by chapterIndex, marked selected by isCurrent and locked by
            // isLocked. This panel allows a taller 450dp list and shows a message when it is
            // empty.
            val items = uiState.chapterItems.map { chapter ->
                SimpleOptionItem(chapter.chapterIndex.toString(), chapter.title, chapter.isCurrent, chapter.isLocked)
            }
            TtsOptionSheet(
                title = title,
                colors = colors,
                items = items,
                onSelect = { key -> key.toIntOrNull()?.let(onChapter) },
                testTag = "tts.sheet.chapter",
                listMaxHeight = 450.dp,
                emptyText = stringResource(R.string.tts_chapter_list_empty)
            )
        }
    }
}

/**
 * A centred 36 by 4dp rounded bar used as the modal sheet's drag handle, with 12dp above and 8dp
 * below.
 */
@Composable
fun TtsDragHandle(colors: PlayerPalette) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp, bottom = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .width(36.dp)
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color(colors.sheetHandleColor.toULong()))
        )
    }
}

/**
 * Icon-over-label button for the full-player control row. Unlike TtsDockMenuItem it has no fixed
 * width and no line limit, and its label uses the primary text color.
 */
@Composable
fun TtsMenuItem(
    iconRes: Int,
    label: String,
    colors: PlayerPalette,
    testTag: String,
    onClick: () -> Unit
) {
    val itemModifier = Modifier.clickable(role = Role.Button, onClick = onClick)
    itemModifier.registerTestTag { testTag }
    Column(
        modifier = itemModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(colors.iconTintColor.toULong())
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = label,
            style = TextStyle(
                color = Color(colors.primaryTextColor.toULong()),
                fontSize = 10.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp
            )
        )
    }
}

/**
 * 32dp touch target holding a 28dp chevron-down icon. The description sits on the box, so the icon
 * is left without one.
 */
@Composable
fun TtsCloseButton(contentDescription: String, tint: Color, onClick: () -> Unit) {
    val buttonModifier = Modifier
        .size(32.dp)
        .clickable(role = Role.Button, onClick = onClick)
    buttonModifier.registerTestTag { "tts.sheet.close" }
    Box(
        modifier = buttonModifier.semantics { this.contentDescription = contentDescription },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_tts_chevron_down),
            contentDescription = null,
            modifier = Modifier.size(28.dp),
            tint = tint
        )
    }
}

/**
 * Group heading in the voice list. It is marked as a heading for accessibility navigation and
 * tagged with the group title.
 */
@Composable
fun TtsSubtitleText(item: TtsVoiceGroup, colors: PlayerPalette) {
    val groupModifier = Modifier
        .padding(top = 4.dp)
        .semantics { heading() }
    groupModifier.registerTestTag { "tts.voice.group.${item.title}" }
    Text(
        text = item.title,
        modifier = groupModifier,
        style = TextStyle(
            color = Color(colors.secondaryTextColor.toULong()),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 20.sp
        )
    )
}

@Composable
fun TtsVoiceItem(item: TtsVoiceItem, isSelected: Boolean, colors: PlayerPalette, onSelectVoice: () -> Unit) {
    val isAvailable = item.isEnabled
    val isLoading = item.isPlaceholder
    // A voice counts as disabled when it is not enabled or is still a placeholder. For example, an
    // enabled placeholder is disabled and shows the loading text.
    val isDisabled = !(isAvailable && !isLoading)
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // The unavailable text reads as not installed only for NOT_INSTALLED. Every other state gets
    // the AI-unavailable tag.
    val unavailableLabel = stringResource(
        if (item.availability == VoiceDataState.NOT_INSTALLED) {
            R.string.tts_voice_not_installed
        } else {
            R.string.tts_voice_ai_unavailable_tag
        }
    )
    val loadingLabel = stringResource(R.string.tts_player_state_loading)
    // Placeholders get no clickable at all. Other disabled voices keep a clickable with enabled
    // set to false. Ripple is off, and press feedback comes from the Surface color.
    val itemModifier = Modifier
        .fillMaxWidth()
        .then(
            if (isLoading) {
                Modifier
            } else {
                Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = !isDisabled,
                    role = Role.Button,
                    onClick = onSelectVoice
                )
            }
        )
        .semantics {
            contentDescription = item.label
            selected = isSelected
            // A loading state description takes priority over the unavailable one. Enabled voices
            // get no state description.
            if (isLoading) {
                stateDescription = loadingLabel
            } else if (isDisabled) {
                stateDescription = unavailableLabel
            }
        }
    itemModifier.registerTestTag { "tts.voice.${item.voiceId}" }
    Surface(
        modifier = itemModifier,
        shape = RoundedCornerShape(12.dp),
        color = if (!isDisabled && !isLoading) {
            if (isPressed) Color(colors.voicePressedBackgroundColor.toULong()) else Color(colors.sheetOptionBackgroundColor.toULong())
        } else {
            Color(colors.sheetOptionDisabledBackgroundColor.toULong())
        }
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.label,
                    style = TextStyle(
                        color = if (isDisabled) Color(colors.sheetOptionDisabledTextColor.toULong()) else Color(colors.primaryTextColor.toULong()),
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                )
                if (isLoading) {
                    Text(text = loadingLabel, style = TextStyle(color = Color(colors.tertiaryTextColor.toULong()), fontSize = 12.sp))
                } else if (isDisabled) {
                    Text(text = unavailableLabel, style = TextStyle(color = Color(colors.tertiaryTextColor.toULong()), fontSize = 12.sp))
                }
            }
            // A selected voice shows a trailing icon tinted with the progress accent color.
            if (isSelected) {
                Icon(
                    painter = painterResource(R.drawable.ic_tts_back_to_read),
                    contentDescription = null,
                    tint = Color(colors.progressActiveColor.toULong())
                )
            }
        }
    }
}

/**
 * Voice panel: a title, then a scrolling list with the subtitle caption, each group's heading
 * followed by its voices, and a closing action button. The list uses the same tablet width rule as
 * TtsOptionSheet.
 */
@Composable
fun TtsVoiceList(
    voices: List<TtsVoiceGroup>,
    uiState: TtsPlayerUiState,
    subtitle: String,
    colors: PlayerPalette,
    onSelectVoice: (String) -> Unit,
    onMoreVoices: () -> Unit,
    isRefreshing: Boolean
) {
    val voiceLabel = stringResource(R.string.tts_panel_voice_label)
    val context = LocalContext.current
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val isTablet = remember(context) { isTabletDevice(context) }
    val maxWidth = if (isTablet && screenWidthDp > 0) screenWidthDp.dp else Dp.Unspecified
    val contentModifier = Modifier
        .fillMaxWidth()
        .then(if (maxWidth != Dp.Unspecified) Modifier.widthIn(min = maxWidth) else Modifier)
        .navigationBarsPadding()
        .padding(start = 16.dp, end = 16.dp, bottom = 32.dp)
    contentModifier.registerTestTag { "tts.sheet.voice" }
    Column(modifier = contentModifier.semantics { paneTitle = voiceLabel }) {
        Text(
            text = stringResource(R.string.tts_panel_voice_label),
            style = TextStyle(
                color = Color(colors.primaryTextColor.toULong()),
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 24.sp
            )
        )
        Spacer(modifier = Modifier.height(16.dp))
        // The list is capped at 65% of the screen height. For example, an 800dp-tall screen allows
        // up to 520dp before scrolling.
        LazyColumn(
            modifier = Modifier.heightIn(max = (LocalConfiguration.current.screenHeightDp * 0.65f).dp),
            verticalArrangement = Arrangement.spacedBy(paddingDefault)
        ) {
            item { TtsSectionTitle(colors = colors, title = subtitle) }
            // Rows are emitted group by group in the given order. Selection comes from each
            // voice's own isSelected flag, and a click passes that voice's id to onSelectVoice.
            voices.forEach { group ->
                item { TtsSubtitleText(item = group, colors = colors) }
                items(group.voices) { voice ->
                    TtsVoiceItem(
                        item = voice,
                        isSelected = voice.isSelected,
                        colors = colors,
                        onSelectVoice = { onSelectVoice(voice.voiceId) }
                    )
                }
            }
            // The trailing button is disabled while voices are refreshing, so onMoreVoices cannot
            // be called again until the refresh ends.
            item {
                TtsActionButton(
                    text = context.getString(R.string.tts_panel_voice_label),
                    enabled = !isRefreshing,
                    colors = colors,
                    onClick = onMoreVoices
                )
            }
        }
    }
}

/**
 * Builds the player palette from color resources. context.getColor resolves each resource against
 * the given context's configuration, and the boolean picks the light or dark set.
 */
fun createTtsColors(context: Context, isLightTheme: Boolean): PlayerPalette {
    if (isLightTheme) {
        // Light set: white backgrounds, light gray text and icons, and the brand orange accent.
        // The play button background uses its own orange resource.
        return PlayerPalette(
            screenBackgroundColor = Color(context.getColor(R.color.white)),
            primaryTextColor = Color(context.getColor(R.color.gray_00_light)),
            secondaryTextColor = Color(context.getColor(R.color.gray_01_light)),
            tertiaryTextColor = Color(context.getColor(R.color.gray_02_light)),
            iconTintColor = Color(context.getColor(R.color.gray_02_light)),
            progressTrackColor = Color(context.getColor(R.color.gray_05_light)),
            progressActiveColor = Color(context.getColor(R.color.brand_orange)),
            coverPlaceholderColor = Color(
                context.getColor(R.color.tts_cover_placeholder)
            ),
            sheetBackgroundColor = Color(context.getColor(R.color.white)),
            sheetHandleColor = Color(context.getColor(R.color.gray_05_light)),
            sheetTabBackgroundColor = Color(context.getColor(R.color.color_F5F5F5)),
            sheetTabSelectedBackgroundColor = Color(context.getColor(R.color.white)),
            sheetOptionBackgroundColor = Color(context.getColor(R.color.white)),
            voicePressedBackgroundColor = Color(
                context.getColor(R.color.neutral_08_light)
            ),
            sheetOptionDisabledBackgroundColor = Color(
                context.getColor(R.color.gray_08_light)
            ),
            sheetOptionDisabledTextColor = Color(
                context.getColor(R.color.neutral_05_light)
            ),
            capsuleBackgroundColor = Color(context.getColor(R.color.white)),
            capsuleProgressTrackColor = Color(context.getColor(R.color.gray_06_light)),
            capsuleIconTintColor = Color(context.getColor(R.color.gray_02_light)),
            playButtonBackgroundColor = Color(
                context.getColor(R.color.orange_01_light)
            ),
            playButtonPlayIconColor = Color(context.getColor(R.color.white)),
            playButtonPauseIconColor = Color(context.getColor(R.color.white))
        )
    } else {
        // Dark set: dark gray sheet and screen backgrounds with near-white primary text and icons.
        // The progress accent, cover placeholder and play-button icon colors match the light set,
        // and the play button uses brand orange.
        return PlayerPalette(
            screenBackgroundColor = Color(
                context.getColor(
                    R.color.color_dark_1E1E1E
                )
            ),
            primaryTextColor = Color(
                context.getColor(R.color.color_F5F5F5)
            ),
            secondaryTextColor = Color(context.getColor(R.color.gray_05_light)),
            tertiaryTextColor = Color(context.getColor(R.color.gray_03_dark)),
            iconTintColor = Color(context.getColor(R.color.color_F5F5F5)),
            progressTrackColor = Color(context.getColor(R.color.gray_01_light)),
            progressActiveColor = Color(context.getColor(R.color.brand_orange)),
            coverPlaceholderColor = Color(
                context.getColor(R.color.tts_cover_placeholder)
            ),
            sheetBackgroundColor = Color(context.getColor(R.color.gray_07_dark)),
            sheetHandleColor = Color(context.getColor(R.color.gray_01_light)),
            sheetTabBackgroundColor = Color(context.getColor(R.color.gray_06_dark)),
            sheetTabSelectedBackgroundColor = Color(
                context.getColor(R.color.gray_08_dark)
            ),
            sheetOptionBackgroundColor = Color(
                context.getColor(R.color.gray_07_dark)
            ),
            voicePressedBackgroundColor = Color(
                context.getColor(R.color.neutral_08_dark)
            ),
            sheetOptionDisabledBackgroundColor = Color(
                context.getColor(R.color.gray_08_dark)
            ),
            sheetOptionDisabledTextColor = Color(
                context.getColor(R.color.neutral_05_dark)
            ),
            capsuleBackgroundColor = Color(context.getColor(R.color.gray_06_dark)),
            capsuleProgressTrackColor = Color(context.getColor(R.color.gray_01_light)),
            capsuleIconTintColor = Color(context.getColor(R.color.color_F5F5F5)),
            playButtonBackgroundColor = Color(context.getColor(R.color.brand_orange)),
            playButtonPlayIconColor = Color(context.getColor(R.color.white)),
            playButtonPauseIconColor = Color(context.getColor(R.color.white))
        )
    }
}
