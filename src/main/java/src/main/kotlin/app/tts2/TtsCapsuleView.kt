package app.tts2

import android.content.Context
import android.content.SharedPreferences
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import callbacks.SwitchAction
import com.pelnetec.talnenia.ui.reader.readium.DispatchLambda
import composable.ComposableEvent
import platform.CompositionStrategies
import runtime.ComposeStates

/**
 * Android view hosting the Compose capsule. The states below are observable, so setting them from
 * the view side recomposes the capsule.
 */
class TtsCapsuleView(context: Context) : FrameLayout(context) {

    val isPlaying = ComposeStates.stateOf(false)
    val toolbarVisible = ComposeStates.stateOf(false)
    val readerBottomOcclusion = ComposeStates.stateOf(0)
    val currentTitle = ComposeStates.stateOf<String?>(null)
    val progress = ComposeStates.stateOf(0)

    var onOpenFullPlayer: () -> Unit = SwitchAction(8)
    var onTogglePlayPause: () -> Unit = SwitchAction(9)
    var onStopPlayback: () -> Unit = SwitchAction(10)
    /**
     * A dedicated private preferences file, so its keys cannot clash with other preferences.
     */
    val prefs: SharedPreferences =
        context.getSharedPreferences("tts_capsule_position", Context.MODE_PRIVATE)

    fun setReaderBottomOcclusion(occlusionPx: Int) { readerBottomOcclusion.value = occlusionPx }
    fun setReaderToolbarVisible(visible: Boolean) { toolbarVisible.value = visible }

    init {
        val composeView = ComposeView(context).apply {
            // The composition is disposed when this view is detached from the window.
            setViewCompositionStrategy(CompositionStrategies.disposeOnDetached)
            setContent(ComposableEvent(DispatchLambda(10, this@TtsCapsuleView), 1005247603, true))
        }
        addView(composeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
