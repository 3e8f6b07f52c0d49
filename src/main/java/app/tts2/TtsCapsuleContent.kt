/*
 * Composes a draggable floating player capsule inside a box scope. It converts fixed dp sizes with
 * density.W into bounds for the capsule position, keeps two g1.i1_2 position holders and three
 * MutableState values across passes, and runs CapsulePlacementEffect keyed on the bounds,
 * useMinWidth and sessionId. The shadowed, rounded row appears only when showExtras is set and
 * isPositioned holds true. CapsuleOffset places that row, and CapsuleDragHandler drags it. The row
 * holds the leading info, a loading spinner or play/pause button, and a close button. Each
 * composer.Y group and each node opened by composer.c0 is closed by a matching composer.q call in
 * the same branch.
 */
package app.tts2

import androidx.compose.ui.input.pointer.PointerInputEventHandler

import com.pelnetec.talnenia.R

import zg.t1_2

/**
 * The callbacks and labels are captured as fields so that each pass can compare them through
 * composer.g before rebuilding the objects that use them.
 */
class TtsCapsuleContent(
    val minWidth: Int,
    val useMinWidth: Boolean,
    val sessionId: Int,
    val onExpand: () -> Unit,
    val showExtras: Boolean,
    val isHighlighted: Boolean,
    val theme: PlayerPalette,
    val onDrag: (Any?) -> Unit,
    val expandLabel: String,
    val state: TtsPlayerUiState,
    val onStop: () -> Unit,
    val stopLabel: String,
    val onClose: () -> Unit,
    val onPlayPause: () -> Unit,
    val closeLabel: String,
) : (h0.s, g1.o_2, Int) -> Unit {
    override fun invoke(
        scope: h0.s,
        composerParam: g1.o_2,
        changed: Int
    ) {
        var flags = changed
        // When bits 6 of changed say nothing about scope, composer.g(scope) decides them: 4 if it
        // returns true, 2 otherwise.
        if ((flags and 6) == 0) {
            flags = flags or if ((composerParam as g1.t_2).g(scope)) 4 else 2
        }
        // Example: flags 18 (bits 16 and 2) masked with 0x13 give 18, so shouldRun is false; flags
        // 4 give 0, so it is true. composer.P gets bit 1 and shouldRun, and when it returns false
        // composer.S() at the bottom runs instead of the body.
        val shouldRun = (flags and 0x13) != 18
        val composer = composerParam as g1.t_2
        if (composer.P(flags and 1, shouldRun)) {
            // maxW and maxH come from the scope's b through s3.a_2.h and s3.a_2.g; every size
            // below is in the units density.W returns.
            val constraints = (scope as h0.t_2).b
            val maxW = s3.a_2.h(constraints)
            val maxH = s3.a_2.g(constraints)
            val density = composer.k(v2.g1_2.h) as s3.c_2
            val labelWidthDp = 146f
            val labelWidth = density.W(labelWidthDp)
            val labelHeightDp = 54f
            val labelHeight = density.W(labelHeightDp)
            val edgeDp = 16f
            val edge = density.W(edgeDp)
            val minHeight = density.W(60f)
            var minW = density.W(64.0f)
            // When useMinWidth is set, minWidth can only raise minW above the 64 base, never lower
            // it.
            if (useMinWidth) minW = maxOf(minW, minWidth.toFloat())
            // Example: maxW 1080, labelWidth 438 and edge 48 give 1080 - 438 - 48 = 594; a narrow
            // maxW of 400 gives a negative difference, so edge is used and the upper x bound never
            // falls below the lower one.
            val maxOffsetX = maxOf(edge, maxW - labelWidth - edge)
            // The vertical range also reserves minW: maxH 2000, labelHeight 162, minW 192 and edge
            // 48 give 1598, and the result never drops under minHeight.
            val maxOffsetY = maxOf(minHeight, maxH - labelHeight - minW - edge)
            val empty = g1.n_2.a

            // Each of the five holders follows one pattern: if composer.M() returns the g1.n_2.a
            // marker, a new object is built and passed to composer.j0; otherwise the returned
            // object is cast and used. All five reads run in this fixed order on every executed
            // pass.
            var stateObj = composer.M()
            if (stateObj === empty) {
                // x starts at edge, the lower x bound, and y starts at minHeight, the lower y
                // bound.
                stateObj = g1.i1_2(edge)
                composer.j0(stateObj)
            }
            val xAnim = stateObj as g1.a1_2
            var stateObj2 = composer.M()
            if (stateObj2 === empty) {
                stateObj2 = g1.i1_2(minHeight)
                composer.j0(stateObj2)
            }
            val yAnim = stateObj2 as g1.a1_2
            var stateObj3 = composer.M()
            if (stateObj3 === empty) {
                // isPositioned starts false, so only the effect is composed until it holds true;
                // mainScope starts null and xAnimScope at 0.
                stateObj3 = g1.i_2.y(false)
                composer.j0(stateObj3)
            }
            val isPositioned = stateObj3 as androidx.compose.runtime.MutableState<Any?>
            var stateObj4 = composer.M()
            if (stateObj4 === empty) {
                stateObj4 = g1.i_2.y(null)
                composer.j0(stateObj4)
            }
            val mainScope = stateObj4 as androidx.compose.runtime.MutableState<Any?>
            var stateObj5 = composer.M()
            if (stateObj5 === empty) {
                stateObj5 = g1.i_2.y(0)
                composer.j0(stateObj5)
            }
            val xAnimScope = stateObj5 as androidx.compose.runtime.MutableState<Any?>

            // the placement effect restarts whenever the bounds, the mode or the session change
            val effectKeys = arrayOf<Any?>(maxOffsetX, maxOffsetY, useMinWidth, sessionId)
            // The effect object is rebuilt when any input it captures changes; onExpand, edge and
            // minHeight are checked here although effectKeys does not include them.
            val changeCd = composer.h(useMinWidth) or composer.e(sessionId) or composer.g(onExpand) or
                composer.d(edge) or composer.d(minHeight) or composer.d(maxOffsetX) or composer.d(maxOffsetY)
            var next = composer.M()
            if (changeCd || next === empty) {
                next = CapsulePlacementEffect(useMinWidth, sessionId, onExpand, edge, minHeight, maxOffsetX, maxOffsetY,
                    isPositioned, mainScope, xAnimScope, xAnim, yAnim, null)
                composer.j0(next)
            }
            g1.i_2.i(effectKeys, next as Function2<*, *, *>, composer)
            // Both branches open a group with its own key through composer.Y and close it with
            // composer.q(false), so a group is present whether or not the capsule is shown.
            if (showExtras && isPositioned.value as Boolean) {
                composer.Y(-1265533780)
                // CapsuleOffset is rebuilt only when one of its four bounds changes; xAnim and
                // yAnim are the same holders on every pass.
                val boxCd = composer.d(edge) or composer.d(maxOffsetX) or composer.d(minHeight) or composer.d(maxOffsetY)
                var boxNext = composer.M()
                if (boxCd || boxNext === empty) {
                    boxNext = CapsuleOffset(edge, maxOffsetX, minHeight, maxOffsetY, xAnim, yAnim)
                    composer.j0(boxNext)
                }
                val boxObj = boxNext as Function1<*, *>
                val root = u1.n_2.a
                // The offset modifier comes first, then b_2.q with 146 and b_2.e with 54, the dp
                // values whose converted forms set the bounds above.
                val sizePadded = androidx.compose.foundation.layout.b_2.e(
                    androidx.compose.foundation.layout.b_2.q(h0.c_2.s(root, boxObj), labelWidthDp),
                    labelHeightDp
                )
                val highlighted = isHighlighted
                // A highlighted capsule gets elevation 16 (edgeDp) with shadow alphas 0.25 and
                // 0.2; otherwise it gets 4 with 0.1 and 0.08, all on black with the 27 corner
                // shape.
                val elevation = if (highlighted) edgeDp else 4f
                val cornerRadius = 27f
                val shadowShape = o0.g_2.a(cornerRadius)
                val black = b2.w_2.b
                val shadowed = y1.f_2.h(
                    sizePadded, elevation, shadowShape,
                    b2.w_2.b(black, if (highlighted) 0.25f else 0.1f, 14),
                    b2.w_2.b(black, if (highlighted) 0.2f else 0.08f, 14),
                    4
                )
                // The outline layer uses black at 0.12 when highlighted and b2.w_2.f at 0.14
                // otherwise, and the result is passed to y1.f_2.b with the same shape.
                val surface = y1.f_2.b(
                    b0.q_2.h(
                        0.5f,
                        if (highlighted) b2.w_2.b(black, 0.12f, 14) else b2.w_2.b(b2.w_2.f, 0.14f, 14),
                        o0.g_2.a(cornerRadius),
                        shadowed
                    ),
                    o0.g_2.a(cornerRadius)
                )
                val palette = theme
                val themeBrush = b0.q_2.g(surface, palette.capsuleBackground, b2.e0_2.b)
                // pid goes with the drag handler to o2.k0_2 and covers maxW, the offset bounds and
                // useMinWidth. labelWidth, edge and minHeight are left out of it and instead force
                // a new handler object through pdCd.
                val pid = arrayOf<Any?>(maxW, maxOffsetX, maxOffsetY, useMinWidth)
                val pdCd = composer.d(labelWidth) or composer.d(maxW) or composer.d(edge) or composer.d(maxOffsetX) or
                    composer.d(minHeight) or composer.d(maxOffsetY)
                val onDrag = onDrag
                val pdCd2 = pdCd or composer.g(onDrag)
                var pdNext = composer.M()
                if (pdCd2 || pdNext === empty) {
                    // The handler gets the same bounds as CapsuleOffset plus labelWidth and maxW,
                    // along with the shared xAnim and yAnim holders.
                    pdNext = CapsuleDragHandler(labelWidth, maxW, edge, maxOffsetX, minHeight, maxOffsetY, onDrag, xAnim, yAnim)
                    composer.j0(pdNext)
                }
                val pdObj = pdNext as PointerInputEventHandler
                val withPointer = themeBrush.d(o2.k0_2(null, null, pid, pdObj, 3))
                val inset = 3f
                // The 3 inset on both axes comes after the pointer handler in the chain.
                val insetLabel = h0.c_2.y(withPointer, inset, inset)
                var tagNext = composer.M()
                // The fx.g0_2(12) object is built once with no change check, since it is given
                // only the constant 12.
                if (tagNext === empty) {
                    tagNext = fx.g0_2(12)
                    composer.j0(tagNext)
                }
                n8.a_2.p(insetLabel, tagNext as Function0<*>)
                val expandLabel = expandLabel
                val expandLabelCd = composer.g(expandLabel)
                var expandSemantics = composer.M()
                // The semantics lambda from an.l is rebuilt only when expandLabel changes; the
                // stop slot uses 27 and the loading slot 28, each with its own label.
                if (expandLabelCd || expandSemantics === empty) {
                    expandSemantics = an.l(expandLabel, 26)
                    composer.j0(expandSemantics)
                }
                val semanticLabel = c3.p_2.a(insetLabel, false, expandSemantics as Function1<*, *>)
                val verticalCenter = u1.c_2.k
                // Row emission gathers the policy aligned by u1.c_2.k, the hash, the locals and
                // the modifier. composer.c0 then starts the node: composer.l builds it with
                // nodeFactory when composer.S is true, and composer.m0 is called otherwise. The
                // four setters then run in this order.
                val rowPolicy = h0.o1_2.a(h0.i_2.a, verticalCenter, composer, 54)
                val rowHash = composer.T.hashCode()
                val rowLocals = composer.m()
                val rowModifier = u1.a_2.c(composer, semanticLabel)
                val nodeFactory = u2.g_2.b
                composer.c0()
                if (composer.S) {
                    composer.l(nodeFactory)
                } else {
                    composer.m0()
                }
                val setPolicy = u2.g_2.f
                g1.i_2.G(composer, rowPolicy, setPolicy)
                val setLocals = u2.g_2.e
                g1.i_2.G(composer, rowLocals, setLocals)
                val setHash = u2.g_2.g
                g1.i_2.w(composer, rowHash, setHash)
                val setHashHelper = u2.g_2.h
                g1.i_2.C(composer, setHashHelper)
                val setModifier = u2.g_2.d
                g1.i_2.G(composer, rowModifier, setModifier)
                val state = state
                // Leading info comes first in the row, followed by a 12 spacer; onStop goes to
                // this block, not to the stop-labelled slot below.
                io.sentry.config.ValueBase.c(state.leadingInfo, state.leadingDetail, state.isPlaying, palette, onStop, composer, 0)
                val gap = 12f
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.q(root, gap))
                val stateCd = composer.i(state)
                var stateNext = composer.M()
                // The dz.r(4, state) object is rebuilt whenever composer.i(state) reports a
                // change.
                if (stateCd || stateNext === empty) {
                    stateNext = dz.r(4, state)
                    composer.j0(stateNext)
                }
                n8.a_2.p(root, stateNext as Function0<*>)
                val stopLabel = stopLabel
                val stopLabelCd = composer.g(stopLabel)
                var stopSemantics = composer.M()
                if (stopLabelCd || stopSemantics === empty) {
                    stopSemantics = an.l(stopLabel, 27)
                    composer.j0(stopSemantics)
                }
                // The button slot is a box aligned by u1.c_2.a and labelled with stopLabel; its
                // node is emitted like the row, but the hash pair is set through
                // u6.DoubleHashAndTextHelpers.x.
                val buttonSlot = c3.p_2.a(root, false, stopSemantics as Function1<*, *>)
                val slotPolicy = h0.o_2.d(u1.c_2.a, false)
                val slotHash = composer.T.hashCode()
                val slotLocals = composer.m()
                val slotModifier = u1.a_2.c(composer, buttonSlot)
                composer.c0()
                if (composer.S) {
                    composer.l(nodeFactory)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, slotPolicy, setPolicy)
                g1.i_2.G(composer, slotLocals, setLocals)
                u6.DoubleHashAndTextHelpers.x(slotHash, composer, setHash, composer, setHashHelper)
                g1.i_2.G(composer, slotModifier, setModifier)
                val isLoading = state.isLoading
                val onPlayPause = onPlayPause
                // While state.isLoading is true, the button is a 36 clickable box holding a 22
                // spinner tinted with palette.iconTint, and a tap on it still calls onPlayPause.
                if (isLoading) {
                    composer.Y(-1623404515)
                    val loadingClick = androidx.compose.foundation.b_2.b(
                        androidx.compose.foundation.layout.b_2.m(root, 36f),
                        false, null, c3.j_2(0), onPlayPause, 11
                    )
                    var loadingTag = composer.M()
                    if (loadingTag === empty) {
                        loadingTag = fx.g0_2(13)
                        composer.j0(loadingTag)
                    }
                    n8.a_2.p(loadingClick, loadingTag as Function0<*>)
                    val closeLabel = closeLabel
                    val closeLabelCd = composer.g(closeLabel)
                    var loadingSemantics = composer.M()
                    if (closeLabelCd || loadingSemantics === empty) {
                        loadingSemantics = an.l(closeLabel, 28)
                        composer.j0(loadingSemantics)
                    }
                    val loadingDesc = c3.p_2.a(loadingClick, false, loadingSemantics as Function1<*, *>)
                    val loadingPolicy = h0.o_2.d(u1.c_2.e, false)
                    val loadingHash = composer.T.hashCode()
                    val loadingLocals = composer.m()
                    val loadingModifier = u1.a_2.c(composer, loadingDesc)
                    composer.c0()
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    g1.i_2.G(composer, loadingPolicy, setPolicy)
                    g1.i_2.G(composer, loadingLocals, setLocals)
                    u6.DoubleHashAndTextHelpers.x(loadingHash, composer, setHash, composer, setHashHelper)
                    g1.i_2.G(composer, loadingModifier, setModifier)
                    val spinnerSize = androidx.compose.foundation.layout.b_2.m(root, 22f)
                    t1_2.a(palette.iconTint, spinnerSize, composer, 48)
                    // q(true) closes the box node started by composer.c0, then q(false) closes
                    // group -1623404515.
                    composer.q(true)
                    composer.q(false)
                } else {
                    composer.Y(-1622629577)
                    val playing = state.isPlaying
                    // Playing shows the pause drawable and pause label, otherwise the play
                    // drawable and label, so the icon names the action a tap takes.
                    val playPauseIcon = if (playing) R.drawable.ic_tts_pause else R.drawable.ic_tts_play
                    io.sentry.config.ValueBase.b(
                        playPauseIcon, palette.iconTint, "tts.capsule.play_pause",
                        n8.d_2.U(
                            composer,
                            if (playing) R.string.tts_notification_action_pause else R.string.tts_notification_action_play
                        ),
                        0.0f, 0.0f, onPlayPause, composer, 384, 48
                    )
                    composer.q(false)
                }
                // Closes the button slot node opened for buttonSlot.
                composer.q(true)
                h0.c_2.e(composer, androidx.compose.foundation.layout.b_2.q(root, 8f))
                // After an 8 spacer, the close button calls onClose and is labelled from
                // tts_player_stop, with 12 and 36 passed.
                io.sentry.config.ValueBase.b(
                    R.drawable.ic_tts_close_x, palette.iconTint, "tts.capsule.close",
                    n8.d_2.U(composer, R.string.tts_player_stop), gap, 36f, onClose, composer, 221568, 0
                )
                // q(true) ends the row node and q(false) ends group -1265533780.
                composer.q(true)
                composer.q(false)
            } else {
                // With the capsule hidden, an empty group is opened and closed so both branches
                // keep the same group structure.
                composer.Y(-1259871258)
                composer.q(false)
            }
        } else {
            // Reached when composer.P returns false, so the body is skipped on this pass.
            composer.S()
        }
    }
}
