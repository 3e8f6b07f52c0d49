/*
 * Each executed pass reads the BoxWithConstraints size, a value derived from the scroll state, and
 * the density, and writes them into readerState.fervor. It then picks insets and one of two fling
 * behaviours from pageLayout.root: a ReadiumFlingBehavior built from reader-state bounds, or a
 * snapping fling over PageSnapLayout. The chosen fling goes into a ScrollSetup. That setup, a page
 * mode and a ReadiumPagerPage holding the remembered values are passed to ReaderPager.render.
 * Remembered objects are rebuilt only when the inputs checked with composer.changed differ.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.res.Configuration
import android.view.ActionMode
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import contentsettings.ReadiumContentSettings
import dimens.RootViewTrackingIds
import gesture.ReadiumGestureHandler
import kotlinx.coroutines.CoroutineScope
import pagesnap.PageSnapLayout
import readerconfig.ReadiumPageLayout
import readerconfig.ReadiumSelectionController
import readerinsets.InsetsHolder
import readerinsets.InsetsSource
import readerpager.ReaderPager
import readerstate.ReadiumReaderState
import scrollsetup.ScrollSetup
import snapoffset.SnapOffsetLambda

/**
 * Content of the reader's BoxWithConstraints: publishes the viewport metrics to the reader
 * state and hosts the pager with the matching fling behaviour.
 */
@OptIn(InternalComposeApi::class)
class ReadiumBoxContent(
    private val readerState: ReadiumReaderState,
    private val scrollState: h0.a2_2,
    private val pageLayout: ReadiumPageLayout,
    private val orientation: Orientation,
    private val layoutMode: LayoutDirection,
    private val contentSettings: ReadiumContentSettings,
    private val isPaged: Boolean,
    private val callbacks: ReadiumContentCallbacks,
    private val gestureHandler: ReadiumGestureHandler,
    private val actionModeCallback: ActionMode.Callback,
    private val selectionController: ReadiumSelectionController,
    private val menuHost: ReadiumMenuHost,
    private val navigator: ReadiumNavigatorController,
    private val onPageChanged: (Int) -> Unit
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope, composer: Composer, int: Int) {
        // Bits 1 and 2 of the mask describe the scope argument. When both are zero the caller gave
        // no hint, so the composer is asked and records 4 (changed) or 2 (same).
        var dirty = int
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(boxWithConstraintsScope)) 4 else 2
        }
        // The body is skipped only when the masked bits equal 18. For example, int = 16 with an
        // unchanged scope gives dirty = 18, and 18 and 19 = 18, so shouldExecute is told nothing
        // changed. int = 0 gives dirty 2 or 4, which never matches.
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            val viewport = com.bumptech.glide.c_2.w(
                DpSize(boxWithConstraintsScope.maxWidth, boxWithConstraintsScope.maxHeight),
                composer
            )
            // These are written on every executed pass, so readers of fervor.b, c and d see the
            // latest viewport size, the value derived from scrollState and the display density.
            val contentMode = readerState.contentMode
            (readerState.fervor.b as MutableState<Any?>).value = viewport.value as DpSize
            (readerState.fervor.c as MutableState<Any?>).value = com.bumptech.glide.d_2.N(scrollState, composer)
            (readerState.fervor.d as MutableState<Any?>).value = (composer.consume(LocalDensity) as Density).density

            // The CoroutineScope is created only when the slot holds Composer.Empty, so the same
            // scope is reused across recompositions.
            var rememberedScope = composer.rememberedValue()
            if (rememberedScope === Composer.Empty) {
                rememberedScope = g1.i_2.q(composer)
                composer.updateRememberedValue(rememberedScope)
            }
            val coroutineScope = rememberedScope as CoroutineScope

            val root = pageLayout.root
            val insets: InsetsHolder
            // Each branch opens its own replace group key, even when empty, so a change of root
            // replaces the group rather than reusing slots from the other branch.
            if (root) {
                composer.startReplaceGroup(704912796)
                composer.endReplaceGroup()
                insets = InsetsHolder()
            } else {
                composer.startReplaceGroup(377525577)
                // Landscape uses Midnight as the edge value; every other orientation value uses
                // Morning.
                val edgeSlop = if ((composer.consume(LocalConfiguration) as Configuration).orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    RootViewTrackingIds.Midnight
                } else {
                    RootViewTrackingIds.Morning
                }
                // The insets combine the padding derived from scrollState with the edge values,
                // and the holder is produced through d_2.N with the composer.
                val paddingInsets = h0.a1_2(scrollState)
                val edgeInsets = h0.c_2.f(5, 0.0f, edgeSlop, edgeSlop)
                insets = com.bumptech.glide.d_2.N(InsetsSource(h0.v1_2(paddingInsets, edgeInsets)), composer)
                composer.endReplaceGroup()
            }

            val orientation = orientation
            val layoutMode = layoutMode
            val flingBehavior: Any
            var pageMode: Int
            if (root) {
                composer.startReplaceGroup(378213250)
                val decay = y.v2_2.a(composer)
                val decayChanged = composer.changed(decay)
                var rememberedFling = composer.rememberedValue()
                // The base fling is rebuilt only when the decay spec changes, so the paging
                // wrapper below can detect that change through composer.changed.
                if (decayChanged || rememberedFling === Composer.Empty) {
                    rememberedFling = d0.k_2(decay)
                    composer.updateRememberedValue(rememberedFling)
                }
                val baseFling = rememberedFling as d0.k_2
                // The non-short-circuit or makes every changed call run on each pass; skipping one
                // would shift the slots that later remembered values read. A difference in any of
                // the three inputs rebuilds the wrapper.
                val flingChanged = composer.changed(readerState) or composer.changed(orientation.ordinal) or composer.changed(baseFling)
                var rememberedPaging = composer.rememberedValue()
                if (flingChanged || rememberedPaging === Composer.Empty) {
                    rememberedPaging = ReadiumFlingBehavior(
                        baseFling,
                        ReadiumFlingBound(readerState, orientation, 0),
                        ReadiumFlingStart(readerState, orientation, null),
                        ReadiumFlingBound(readerState, orientation, 1),
                        ReadiumFlingCondition(readerState, 0),
                        ReadiumFlingEnd(readerState, orientation, null)
                    )
                    composer.updateRememberedValue(rememberedPaging)
                }
                flingBehavior = rememberedPaging as ReadiumFlingBehavior
                composer.endReplaceGroup()
                pageMode = 1
            } else {
                composer.startReplaceGroup(380532081)
                val pages = readerState.pageList
                val density = composer.consume(LocalDensity) as Density
                // Snapping follows the content mode, the current page list, the constructor's
                // layout direction and the density. The composition-local direction read below is
                // a separate key.
                val snapLayout = PageSnapLayout(contentMode, pages, layoutMode, density)
                val decay = y.v2_2.a(composer)
                pageMode = 1
                val snapSpec = z.d_2.r(1, 1.0f)
                val snapDensity = composer.consume(LocalDensity) as Density
                val direction = composer.consume(LocalLayoutDirection) as LayoutDirection
                val inputsChanged = composer.changed(snapLayout) or composer.changed(decay) or composer.changed(snapSpec)
                val snapChanged = composer.changed(snapDensity) or inputsChanged or composer.changed(direction.ordinal)
                var rememberedSnap = composer.rememberedValue()
                // The snap fling is recreated when density, snap layout, decay, snap spec or
                // layout direction changes. The offset lambda and the provider are built only
                // inside this block.
                if (snapChanged || rememberedSnap === Composer.Empty) {
                    val snapOffset = SnapOffsetLambda(19, snapLayout, direction)
                    val layoutInfoProvider = android.support.v4.media.session.r(14, snapOffset, snapLayout)
                    rememberedSnap = e0.g_2(layoutInfoProvider, decay, snapSpec)
                    composer.updateRememberedValue(rememberedSnap)
                }
                flingBehavior = rememberedSnap as d0.z2_2
                composer.endReplaceGroup()
            }

            val scrollSetup = ScrollSetup(13, orientation, flingBehavior)
            val tint = b2.e0_2.c(contentSettings.backgroundColor)
            val stateChanged = composer.changed(readerState)
            var rememberedEffect = composer.rememberedValue()
            // The object built from readerState is reused until readerState changes, and it is
            // passed with contentMode to g1.i_2.f on every executed pass.
            if (stateChanged || rememberedEffect === Composer.Empty) {
                rememberedEffect = androidx.lifecycle.z_2(readerState, null, 3)
                composer.updateRememberedValue(rememberedEffect)
            }
            g1.i_2.f(composer, contentMode, rememberedEffect as Function2<*, *, *>)

            val mode = readerState.lock
            // Both fling branches leave pageMode at 1, so only the checks below can change it.
            val decorated = readerState.canDecorate != null
            // 3 when not paged, 0 when paged without a decoration, otherwise 1
            if (!isPaged) {
                pageMode = 3
            } else if (!decorated) {
                pageMode = 0
            }
            // The page lambda is a ReadiumPagerPage that holds the remembered viewport, coroutine
            // scope, insets and tint, so each page shares those objects.
            ReaderPager.render(
                null,
                contentMode,
                mode,
                scrollSetup,
                orientation,
                false,
                pageMode,
                o1.k_2.d(
                    3505849,
                    ReadiumPagerPage(
                        readerState,
                        pageLayout,
                        callbacks,
                        tint,
                        insets,
                        orientation,
                        layoutMode,
                        gestureHandler,
                        actionModeCallback,
                        selectionController,
                        viewport,
                        coroutineScope,
                        menuHost,
                        navigator,
                        onPageChanged
                    ),
                    composer
                ),
                composer,
                100663808
            )
        } else {
            // A skipped pass leaves the previous pager output and the last values written to
            // fervor in place.
            composer.skipToGroupEnd()
        }
    }
}
