/*
 * Composes the TTS player panel body from the available width, the orientation and `panelState`.
 * It picks a spacing set from the width and builds a header column holding the collapse row. Next
 * it derives the display strings for title, voice, speed and timer. It then emits either a
 * landscape row (cover/title column beside a controls column) or hands three composable lambdas to
 * `PortraitLayout`. Each nested layout is opened with the same sequence of calls, binding its
 * policy, locals, key hash and modifier. The voice, speed, timer and controls callbacks are all
 * built from the shared `actions` state with different selectors.
 */
package app.tts2

import android.content.res.Configuration
import com.pelnetec.talnenia.R
import java.util.Locale

// Content of the TTS player panel inside a BoxWithConstraints: a collapse row on top, then either
// a side-by-side landscape layout or the portrait layout.
class TtsPlayerPanelContent(
    val allowLandscape: Boolean,
    val configuration: Configuration,
    val panelState: TtsPanelState,
    val palette: TtsPanelColors,
    val onCollapse: () -> Unit,
    val onPlayPause: () -> Unit,
    val onSpeedClick: () -> Unit,
    val onTimerClick: () -> Unit,
    val onVoiceClick: () -> Unit,
    val onDismiss: () -> Unit,
    val actions: androidx.compose.runtime.MutableState<Any?>,
) : kotlin.Function3<h0.s, g1.o_2, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(panel: h0.s, content: g1.o_2, flags: Int): Unit {
        var flags = flags
        // When neither bit 2 nor bit 4 of the flags is set (mask 6), one of them is filled in from
        // `content.g(panel)`: 4 when it returns true, otherwise 2.
        if ((flags and 6) == 0) {
            flags = flags or if ((content as g1.t_2).g(panel)) 4 else 2
        }
        // `changed` is false only when the bits under mask 0x13 equal exactly 18. For example,
        // flags 18 gives false, while flags 20 masks to 16 and gives true.
        val changed = (flags and 0x13) != 18
        val composer = content as g1.t_2
        // The whole body runs only when P accepts flag bit 0 and `changed`; otherwise only S() is
        // called.
        if (composer.P(flags and 1, changed)) {
            // A value of 2 is Android's landscape orientation constant, and landscape also
            // requires `allowLandscape`.
            val landscape = allowLandscape && configuration.orientation == 2
            val width = (panel as h0.t_2).c()
            // Only a width strictly between 0 and 820 uses the compact 48/80 spacing. For example,
            // 600 gives compact spacing, while 900 or exactly 0 falls to the wide values.
            val spacing = if (0f < width && width < 820f) {
                PanelMetrics(48f, 80f)
            } else {
                PanelMetrics(TtsPanelComponents.wideTopPadding, TtsPanelComponents.wideContentPadding)
            }
            // Landscape replaces only the top padding. The content padding from `spacing` is used
            // solely by the portrait branch.
            val paddingTopValue = if (landscape) TtsPanelComponents.landscapeTopPadding else spacing.topPadding
            val modifier = u1.n_2.a
            val horizontalPadding = 32f

            // Header column with the collapse row
            val headerModifier = h0.c_2.B(
                androidx.compose.foundation.layout.b_2.d(modifier, 1f),
                horizontalPadding, paddingTopValue, horizontalPadding, 0f, 8,
            )
            val topArrangement = h0.i_2.c
            // This top-arranged column policy is built once and reused below for the cover column.
            val headerPolicy = h0.u_2.a(topArrangement, u1.c_2.m, composer, 0)
            val headerKey = java.lang.Long.hashCode(composer.T)
            val headerLocals = composer.m()
            val headerMaterialized = u1.a_2.c(composer, headerModifier)
            // `constructor` and the `set…` values fetched here are shared by every layout node
            // opened later in this method.
            val constructor = u2.g_2.b
            composer.c0()
            if (composer.S) {
                composer.l(constructor)
            } else {
                composer.m0()
            }
            val setMeasurePolicy = u2.g_2.f
            g1.i_2.G(composer, headerPolicy, setMeasurePolicy)
            val setLocals = u2.g_2.e
            g1.i_2.G(composer, headerLocals, setLocals)
            val setKeyHash = u2.g_2.g
            g1.i_2.w(composer, headerKey, setKeyHash)
            val applyNode = u2.g_2.h
            g1.i_2.C(composer, applyNode)
            val setModifier = u2.g_2.d
            g1.i_2.G(composer, headerMaterialized, setModifier)

            val collapseRowModifier = androidx.compose.foundation.layout.b_2.e(
                androidx.compose.foundation.layout.b_2.d(modifier, 1f), horizontalPadding,
            )
            val centerVertically = u1.c_2.k
            // The collapse row is a horizontal row with its children vertically centred.
            val collapseRowPolicy = h0.o1_2.a(h0.i_2.a, centerVertically, composer, 48)
            val collapseRowKey = java.lang.Long.hashCode(composer.T)
            val collapseRowLocals = composer.m()
            val collapseRowMaterialized = u1.a_2.c(composer, collapseRowModifier)
            composer.c0()
            if (composer.S) {
                composer.l(constructor)
            } else {
                composer.m0()
            }
            g1.i_2.G(composer, collapseRowPolicy, setMeasurePolicy)
            g1.i_2.G(composer, collapseRowLocals, setLocals)
            u6.DoubleHashAndTextHelpers.x(collapseRowKey, composer, setKeyHash, composer, applyNode)
            g1.i_2.G(composer, collapseRowMaterialized, setModifier)
            val closeLabel = n8.d_2.U(composer, R.string.tts_player_collapse)
            TtsPanelComponents.CollapseButton(closeLabel, palette.iconColor, onCollapse, composer, 48)
            // This spacer after the collapse button takes a weight of 1 with fill, pushing the
            // remaining space to the row's end.
            h0.c_2.e(composer, h0.y0_2(1f, true))
            composer.q(true)
            composer.q(true)

            // A blank chapter title falls back to the book title.
            val title = if (panelState.chapterTitle.isBlank()) panelState.bookTitle else panelState.chapterTitle

            // Voice: trimmed label without the " (...)" suffix, else the default text
            val voice = panelState.voiceLabel
            val voiceFallback = n8.d_2.U(composer, R.string.tts_panel_voice_label)
            var displayVoice = voiceFallback
            val trimmedVoice = voice.trim()
            if (!trimmedVoice.isBlank()) {
                displayVoice = trimmedVoice
            }
            // Everything from the first " (" is cut off. For example, "  Anna (en-US) " trims to
            // "Anna (en-US)" and then becomes "Anna". A blank label uses the fallback string,
            // which is cut the same way.
            val voiceName = displayVoice.substringBefore(" (", displayVoice).trim()
            if (!voiceName.isBlank()) {
                displayVoice = voiceName
            }

            // Speed: number without trailing zeros, followed by "X"
            val speed = panelState.speedLabel
            val speedStr = speed.trim()
            // A blank speed label becomes "1.0x", and one trailing "x" or "X" is removed before
            // parsing.
            var speedVal = (if (speedStr.isBlank()) "1.0x" else speedStr).removeSuffix("x").removeSuffix("X").trim()
            val parsedSpeed = speedVal.toFloatOrNull()
            if (parsedSpeed != null) {
                // Whole numbers lose their decimals, and others keep at most two with trailing
                // zeros removed. So "2.0x" shows "2X", "1.50x" shows "1.5X", and unparsable text
                // such as "fast" stays as "fastX". Locale.US keeps the dot as separator so
                // `trimEnd('.')` works.
                speedVal = if (parsedSpeed % 1f == 0f) {
                    parsedSpeed.toInt().toString()
                } else {
                    String.format(Locale.US, "%.2f", parsedSpeed).trimEnd('0').trimEnd('.')
                }
            }
            val speedDisplay = speedVal + "X"

            // Timer: countdown text first, then the timer label while a timer is set, else the default text
            val timer = panelState.timerLabel
            val countdown = panelState.timerCountdown
            val timerMinutes = panelState.timerMinutes
            val timerFallback = n8.d_2.U(composer, R.string.tts_panel_timer_label)
            val trimmedCountdown = countdown?.trim()
            // A non-empty countdown always wins. Without one, a timer of zero or fewer minutes
            // shows the fallback, and otherwise the trimmed timer label shows, or the fallback if
            // it is blank.
            val displayTimer = if (!trimmedCountdown.isNullOrEmpty()) {
                trimmedCountdown
            } else if (timerMinutes <= 0) {
                timerFallback
            } else {
                val actualTimer = timer.trim()
                if (actualTimer.isBlank()) timerFallback else actualTimer
            }

            if (landscape) {
                // Each branch passes its own constant to Y before emitting anything.
                composer.Y(-634685616)
                val landscapeModifier = h0.c_2.z(h0.c_2.r(androidx.compose.foundation.layout.b_2.c), 48f, 0f, 2)
                val centerArrangement = h0.i_2.d
                val landscapePolicy = h0.o1_2.a(centerArrangement, centerVertically, composer, 54)
                val landscapeKey = java.lang.Long.hashCode(composer.T)
                val landscapeLocals = composer.m()
                val landscapeMaterialized = u1.a_2.c(composer, landscapeModifier)
                composer.c0()
                if (composer.S) {
                    composer.l(constructor)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, landscapePolicy, setMeasurePolicy)
                g1.i_2.G(composer, landscapeLocals, setLocals)
                u6.DoubleHashAndTextHelpers.x(landscapeKey, composer, setKeyHash, composer, applyNode)
                g1.i_2.G(composer, landscapeMaterialized, setModifier)

                // Cover and title column
                val centerHorizontally = u1.c_2.n
                val coverSize = TtsPanelComponents.coverSize
                // The cover column is sized to the cover size, so the title below wraps within the
                // cover's width.
                val coverColumnModifier = androidx.compose.foundation.layout.b_2.q(modifier, coverSize)
                val coverColumnPolicy = h0.u_2.a(topArrangement, centerHorizontally, composer, 48)
                val coverColumnKey = java.lang.Long.hashCode(composer.T)
                val coverColumnLocals = composer.m()
                val coverColumnMaterialized = u1.a_2.c(composer, coverColumnModifier)
                composer.c0()
                if (composer.S) {
                    composer.l(constructor)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, coverColumnPolicy, setMeasurePolicy)
                g1.i_2.G(composer, coverColumnLocals, setLocals)
                u6.DoubleHashAndTextHelpers.x(coverColumnKey, composer, setKeyHash, composer, applyNode)
                g1.i_2.G(composer, coverColumnMaterialized, setModifier)
                TtsPanelComponents.Cover(panelState.cover, palette, coverSize, TtsPanelComponents.coverCornerRadius, composer, 3456, 0)
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.e(modifier, 12f))
                val titleModifier = androidx.compose.foundation.layout.b_2.d(modifier, 1f)
                // A new callback is created only when the value read back equals `empty`, and it
                // is then handed to j0. Later passes reuse the stored value.
                var titleCallback = composer.M()
                val empty = g1.n_2.a
                if (titleCallback === empty) {
                    titleCallback = fx.g0_2(26)
                    composer.j0(titleCallback)
                }
                n8.a_2.p(titleModifier, titleCallback as () -> Unit)
                // The title uses 16 sp text on a 24 sp line height, in the palette's text colour.
                val fontSize = lg.b_2.j(16)
                val lineHeight = lg.b_2.j(24)
                val fontWeight = j3.s.j
                val textColor = palette.textColor
                e1.l2_2.b(
                    title, titleModifier, 0L, 0L, null, 0L, null, 0L, 2, false, 1, 0,
                    f3.t0_2(textColor, fontSize, fontWeight, null, 0L, 3, lineHeight, 16613368),
                    composer, 0, 3120, 55292,
                )
                composer.q(true)
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.q(modifier, TtsPanelComponents.columnGap))

                // Settings, text, progress and playback controls column
                val controlsModifier = androidx.compose.foundation.layout.b_2.q(modifier, TtsPanelComponents.controlsWidth)
                val controlsPolicy = h0.u_2.a(centerArrangement, centerHorizontally, composer, 54)
                val controlsKey = java.lang.Long.hashCode(composer.T)
                val controlsLocals = composer.m()
                val controlsMaterialized = u1.a_2.c(composer, controlsModifier)
                composer.c0()
                if (composer.S) {
                    composer.l(constructor)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, controlsPolicy, setMeasurePolicy)
                g1.i_2.G(composer, controlsLocals, setLocals)
                u6.DoubleHashAndTextHelpers.x(controlsKey, composer, setKeyHash, composer, applyNode)
                g1.i_2.G(composer, controlsMaterialized, setModifier)
                val voiceEnabled = panelState.voiceEnabled
                val speedEnabled = panelState.speedEnabled
                val timerEnabled = panelState.timerEnabled
                // The voice, speed and timer menu callbacks are each made once per slot from the
                // same `actions` state, with selectors 5, 6 and 7.
                var onVoiceMenu = composer.M()
                if (onVoiceMenu === empty) {
                    onVoiceMenu = com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(actions, 5)
                    composer.j0(onVoiceMenu)
                }
                var onSpeedMenu = composer.M()
                if (onSpeedMenu === empty) {
                    onSpeedMenu = com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(actions, 6)
                    composer.j0(onSpeedMenu)
                }
                var onTimerMenu = composer.M()
                if (onTimerMenu === empty) {
                    onTimerMenu = com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(actions, 7)
                    composer.j0(onTimerMenu)
                }
                // The settings row also receives `onPlayPause`, alongside the three menu callbacks
                // and the enabled flags.
                TtsPanelComponents.SettingsRow(
                    displayVoice, speedDisplay, displayTimer, palette,
                    voiceEnabled, speedEnabled, timerEnabled,
                    onVoiceMenu as () -> Unit, onSpeedMenu as () -> Unit, onTimerMenu as () -> Unit,
                    onPlayPause, composer, 918552576,
                )
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.e(modifier, 16f))
                TtsPanelComponents.CurrentText(panelState.currentSentence, palette, composer, 0)
                // The progress section gets the loading flag, so it can show a loading state
                // instead of the progress value.
                TtsPanelComponents.ProgressSection(panelState.isLoading, panelState.progress, palette, panelState.progressLabel, composer, 0)
                val isPlaying = panelState.isPlaying
                val isLoading = panelState.isLoading
                val hasPrevious = panelState.hasPrevious
                val hasNext = panelState.hasNext
                var onControlsAction = composer.M()
                if (onControlsAction === empty) {
                    // Selector 8 on the same `actions` state gives the controls' extra callback,
                    // kept in its own slot.
                    onControlsAction = com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(actions, 8)
                    composer.j0(onControlsAction)
                }
                TtsPanelComponents.PlaybackControls(
                    isPlaying, isLoading, hasPrevious, hasNext, palette,
                    onSpeedClick, onTimerClick, onVoiceClick, onDismiss,
                    onControlsAction as () -> Unit, composer, 805306368,
                )
                composer.q(true)
                composer.q(true)
                // Like the portrait branch, this branch ends with q(false) after the Y call that
                // began it.
                composer.q(false)
            } else {
                composer.Y(-630509575)
                // The portrait layout gets three composable lambdas, each with a fixed key. The
                // header lambda receives `panelState` and `palette`, and the title lambda receives
                // the already chosen title.
                val header = o1.k_2.d(-875085474, com.stripe.android.paymentsheet.ui.k0_2(17, panelState, palette), composer)
                val titleContent = o1.k_2.d(-1630851297, PanelComposableLambda(palette, title, 3, 0.toByte()), composer)
                // The portrait controls get the derived voice, speed and timer strings, all the
                // callbacks and the shared `actions` state.
                val controls = o1.k_2.d(
                    1908350176,
                    PortraitControlsContent(
                        displayVoice, speedDisplay, displayTimer, palette, panelState,
                        onPlayPause, onSpeedClick, onTimerClick, onVoiceClick, onDismiss, actions,
                    ),
                    composer,
                )
                // Portrait is the only layout that uses the width-based content padding.
                TtsPanelComponents.PortraitLayout(spacing.contentPadding, header, titleContent, controls, composer, 3504)
                composer.q(false)
            }
        } else {
            composer.S()
        }
        return Unit
    }
}
