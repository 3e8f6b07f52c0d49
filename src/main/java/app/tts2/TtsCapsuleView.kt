/*
 * A FrameLayout that hosts one ComposeView drawing a floating TTS capsule. What it shows comes
 * from TtsUiCoordinator's shared state flow, together with view-local Compose state that the host
 * sets: whether the host is the reader, the page key, toolbar visibility and bottom occlusion. A
 * change to any of these recomposes the capsule. Taps go to three callback fields that the host
 * assigns through the set... methods. The composition is disposed when the view leaves the window.
 */
package app.tts2

import android.content.Context
import android.content.SharedPreferences
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R

class TtsCapsuleView(context: Context) : FrameLayout(context) {

    val isPlaying = mutableStateOf(false)
    val toolbarVisible = mutableStateOf(false)
    val readerBottomOcclusion = mutableStateOf(0)
    val currentTitle = mutableStateOf<String?>(null)
    val progress = mutableStateOf(0)
    /** Whether the host is the reader, the key of the page shown, and a count of restores. */
    val readerHostState = mutableStateOf(false)
    val pageKeyState = mutableStateOf<String?>(null)
    val restoreTick = mutableStateOf(0)

    /**
     * The setter is renamed so that its JVM signature does not clash with setOnOpenFullPlayer
     * below, which also takes a single Function0.
     */
    @set:JvmName("assignOnOpenFullPlayer")
    var onOpenFullPlayer: () -> Unit = {}
    @set:JvmName("assignOnTogglePlayPause")
    var onTogglePlayPause: () -> Unit = {}
    @set:JvmName("assignOnStopPlayback")
    var onStopPlayback: () -> Unit = {}
    val prefs: SharedPreferences =
        context.getSharedPreferences("tts_capsule_position", Context.MODE_PRIVATE)

    /**
     * Wraps the action and drops its return value, adapting () -> Any? to the () -> Unit field the
     * capsule calls.
     */
    fun setOnOpenFullPlayer(action: () -> Any?) { onOpenFullPlayer = { action() } }
    fun setOnTogglePlayPause(action: () -> Any?) { onTogglePlayPause = { action() } }
    fun setOnStopPlayback(action: () -> Any?) { onStopPlayback = { action() } }

    /**
     * Given in pixels; Capsule converts it to dp and adds 16dp, so the capsule sits above whatever
     * covers the bottom of the reader.
     */
    fun setReaderBottomOcclusion(occlusionPx: Int) { readerBottomOcclusion.value = occlusionPx }
    fun setReaderToolbarVisible(visible: Boolean) { toolbarVisible.value = visible }

    init {
        val composeView = ComposeView(context).apply {
            // Disposing on detach stops the composition from collecting the shared state flow
            // after the view leaves the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent { Capsule() }
        }
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * The floating capsule at the bottom of the screen, above the reader's own bars: the chapter
     * read, its progress, a play/pause and a stop button; a tap elsewhere opens the full player.
     * It shows only where [TtsUiCoordinator.shouldShowCapsule] allows.
     */
    @Composable
    private fun Capsule() {
        val state by TtsUiCoordinator.state.collectAsState()
        val readerHost by readerHostState
        val toolbar by toolbarVisible
        val pageKey by pageKeyState
        val occlusion by readerBottomOcclusion
        // Reading the value subscribes this composition to it, so bumping restoreTick forces a
        // recomposition even though the value itself is unused.
        restoreTick.value
        // Returns before anything is drawn, so the capsule takes no space and receives no taps
        // while the coordinator hides it.
        if (!TtsUiCoordinator.shouldShowCapsule(state, readerHost, toolbar, pageKey)) return
        // Kept across recompositions, so TtsConfig.isLightTheme is read only when the capsule
        // first enters composition.
        val palette = remember { createTtsColors(context, TtsConfig.isLightTheme()) }
        // The palette holds packed Compose colour bits in a Long; toULong reinterprets those bits
        // unchanged for the Color constructor.
        fun color(value: Long) = Color(value.toULong())
        // Example: an occlusion of 150 px at density 2.5 gives 60dp, plus 16dp, so there is 76dp
        // of bottom padding.
        val bottom = with(LocalDensity.current) { occlusion.toDp() } + 16.dp
        Box(Modifier.fillMaxSize().padding(start = 16.dp, end = 16.dp, bottom = bottom), contentAlignment = Alignment.BottomCenter) {
            // widthIn before fillMaxWidth lets the capsule fill the screen width up to 480dp and
            // stay centred on wider screens. The clickable on the whole column opens the full
            // player; the icons' own clickables take their taps first.
            Column(
                Modifier
                    .widthIn(max = 480.dp)
                    .fillMaxWidth()
                    .background(color(palette.capsuleBackgroundColor), RoundedCornerShape(28.dp))
                    .clickable { onOpenFullPlayer() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(state.bookTitle, color = color(palette.primaryTextColor), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(state.chapterTitle, color = color(palette.secondaryTextColor), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // Both the icon and its content description follow state.isPlaying, so the
                    // button shows the action opposite to the current state.
                    Icon(
                        painterResource(if (state.isPlaying) R.drawable.ic_tts_pause else R.drawable.ic_tts_play),
                        stringResource(if (state.isPlaying) R.string.tts_player_state_playing else R.string.tts_player_state_paused),
                        Modifier.size(40.dp).clickable { onTogglePlayPause() }.padding(8.dp),
                        tint = color(palette.capsuleIconTintColor),
                    )
                    Icon(
                        painterResource(R.drawable.ic_tts_close_x),
                        stringResource(R.string.tts_player_stop),
                        Modifier.size(40.dp).clickable { onStopPlayback() }.padding(8.dp),
                        tint = color(palette.capsuleIconTintColor),
                    )
                }
                // Passed as a lambda, so progressFraction is read when the indicator draws.
                LinearProgressIndicator(
                    progress = { state.progressFraction },
                    modifier = Modifier.fillMaxWidth().height(2.dp),
                    color = color(palette.progressActiveColor),
                    trackColor = color(palette.capsuleProgressTrackColor),
                )
            }
        }
    }
}
