package app.ui.compose

import actions.ReaderActions
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.b_2
import collections.CollectionSizes
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.DecorationTapHandler2
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.LazyContentBuilder
import com.pelnetec.talnenia.ui.reader.readium.PageLoadCoroutine
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRouter
import effects.ViewportTask
import foundation.IndexedLambda
import io.sentry.config.ValueBase
import layout.Arrangements
import layout.ConstraintsScope
import layout.ConstraintsScopeImpl
import layout.Paddings
import lazylist.IndexHolder
import lazylist.ListDefaults
import lazylist.ListState
import lists.LazyLists
import pages.PageEntry
import pages.PageSet
import pageview.PageItemState
import resources.ColorResources
import runtime.MutableValue
import saveable.SaveableSupport
import settings.LayoutSettings
import app.reader5.FixedSize
import state.InitialStateFactory
import text.CaseLambda
import unit.DensityProvider

/** Members of AlphaBinarySheetDelegate (DispatchingFunction3.kt) that nothing in the app calls; moved out unchanged: they need
 * the fixed-layout reader internals (FixedPageHost, a copy of Readium's fixed-layout navigator) and Compose internals. */
private class AlphaBinarySheetDelegatePending {
    // case 5 of invoke's `when (switch)`; nothing builds AlphaBinarySheetDelegate with switch 5.
            5 -> {
                val host = packRewards as FixedPageHost
                val readerState = host.readerState
                val actions = policySessionsStore as ReaderActions
                val linkRouter = itemSpacingDp as ReaderLinkRouter
                val tapHandler = contentPadding as DecorationTapHandler2
                val constraintsScope = scope as ConstraintsScope
                val composerApi = composer as ComposerApi
                val incomingFlags = flags as Int
                val changedFlags = if ((incomingFlags and 6) == 0) {
                    incomingFlags or (if ((composerApi as ComposerCore).changed(constraintsScope)) 4 else 2)
                } else {
                    incomingFlags
                }
                val active = (changedFlags and 0x13) != 18
                val core = composerApi as ComposerCore
                if (core.shouldExecute(changedFlags and 1, active)) {
                    val pageSet = (readerState.pageHolder.current as MutableValue).getValue() as PageSet
                    val pageIndex = host.pageIndexFor(host.location.value)
                    // When no page matches the current location, the list starts at index 0.
                    val initialIndex = pageIndex ?: 0

                    // The holder is created once with 0 and then reused on every later execution.
                    var holderValue = core.rememberedValue()
                    if (holderValue === empty) {
                        holderValue = IndexHolder(0)
                        core.updateRememberedValue(holderValue)
                    }
                    val holder = holderValue as IndexHolder
                    val inputs = arrayOf<Any?>(holder)
                    val emptyResult = ListDefaults.emptyResult
                    val listSaver = ListState.saver
                    val restore = CaseLambda(14)
                    val saver = SaveableSupport.listSaver(IndexedLambda(27, holder), restore)
                    // The factory is rebuilt when initialIndex or the holder changes. The constant
                    // 0 key never changes.
                    val keysChanged = core.changedInt(initialIndex) or core.changedInt(0) or core.changedInstance(holder)
                    var factory = core.rememberedValue()
                    if (keysChanged || factory === empty) {
                        factory = InitialStateFactory(initialIndex, holder)
                        core.updateRememberedValue(factory)
                    }
                    val listState = SaveableSupport.rememberSaveable(inputs, saver, factory as Function0<*>, core, 0) as ListState

                    val style = readerState.styleState.getValue() as LayoutSettings
                    val densityInfo = core.consume(Locals.densityLocal) as DensityProvider
                    val constraints = constraintsScope as ConstraintsScopeImpl
                    val packedSize = ValueBase.a(constraints.maxWidthDp(), constraints.maxHeightDp())
                    val widthDp = constraints.maxWidthDp()
                    // Dp are converted to pixels with the current density, for example 360 dp ×
                    // 3.0 = 1080 px.
                    val widthPx = densityInfo.density.toDouble() * widthDp
                    val heightDp = constraints.maxHeightDp()
                    val heightPx = densityInfo.density.toDouble() * heightDp
                    val size = FixedSize(widthPx, heightPx)

                    // Scale from the text length spread over the viewport area; 3.0 when unknown.
                    val textLength = host.textLength
                    val scale: Double
                    // A textLength of 0 or less, or a size that fails isValid, skips the formula,
                    // so there is no division by a zero area.
                    if (textLength > 0L && size.isValid()) {
                        // Worked example: a textLength of 1,008,000 gives /12 = 84,000, then /14 =
                        // 6,000. Over a 1000 × 2000 px area that is 0.003, and its square root is
                        // about 0.055. This is passed along with 2.0 and 3.0.
                        scale = b4_2.j(Math.sqrt(textLength * 0.08333333333333333 / 14.0 / (widthPx * heightPx)), 2.0, 3.0)
                    } else {
                        scale = 3.0
                    }

                    val scaleState = host.scaleState
                    val pageFlowState = Effects.collectState(host.pageFlow, core)
                    val actionsState = Effects.rememberUpdated(actions, core)
                    val routerState = Effects.rememberUpdated(linkRouter, core)
                    val tapState = Effects.rememberUpdated(tapHandler, core)

                    val pagesChanged = core.changed(pageSet)
                    var items = core.rememberedValue()
                    if (pagesChanged || items === empty) {
                        val entries = pageSet.pages
                        // The page entries are used only for their count. One fresh PageItemState
                        // is made per page, and all of them are replaced whenever pageSet changes.
                        val list = ArrayList<Any?>(CollectionSizes.sizeOrDefault(entries, 10))
                        items = list
                        for (entry in entries as Iterable<PageEntry>) {
                            list.add(PageItemState())
                        }
                        core.updateRememberedValue(items)
                    }
                    val itemList = items as List<*>
                    val background = ColorResources.color(core, com.pelnetec.talnenia.R.color.neutral_10_light)

                    // The host gets the list state on every execution, before the loader that
                    // reads it is launched.
                    host.listState = listState
                    val listChanged = core.changed(listState) or core.changedInstance(host)
                    var loader = core.rememberedValue()
                    if (listChanged || loader === empty) {
                        loader = PageLoadCoroutine(listState, host, null)
                        core.updateRememberedValue(loader)
                    }
                    // The loader is keyed on listState, so a new list state cancels it and starts
                    // it again.
                    Effects.launchEffect(core, listState, loader as Function2<*, *, *>)
                    // This runs on every execution, not just the first, so the host keeps getting
                    // the initial index.
                    host.onPageIndex(initialIndex)

                    val currentPage = (pageFlowState.getValue() as Number).toInt()
                    val sizeChanged = core.changedInstance(host) or core.changed(pageFlowState) or core.changedInstance(size)
                    var sizeTask = core.rememberedValue()
                    if (sizeChanged || sizeTask === empty) {
                        sizeTask = ViewportTask(host, size, pageFlowState, null, 1)
                        core.updateRememberedValue(sizeTask)
                    }
                    // The viewport task restarts whenever the pixel size or the current page
                    // changes.
                    Effects.launchEffectPair(size, currentPage, sizeTask as Function2<*, *, *>, core)

                    val stateChanged = core.changedInstance(host) or core.changed(listState)
                    var syncTask = core.rememberedValue()
                    if (stateChanged || syncTask === empty) {
                        syncTask = PageLoadCoroutine(host, listState, null)
                        core.updateRememberedValue(syncTask)
                    }
                    // The sync task restarts whenever the list state or the page set changes.
                    Effects.launchEffectPair(listState, pageSet, syncTask as Function2<*, *, *>, core)

                    val fill: FillElement = b_2.c
                    val padding = Paddings.of(4, 1)
                    val spacing = Arrangements.spaced(2)
                    // Bits 0xe equal to 4 mean the constraints scope changed. The builder captures
                    // that scope, so it has to be rebuilt.
                    val contentChanged = core.changedInstance(pageSet) or core.changed(pageFlowState) or
                        ((changedFlags and 0xe) == 4) or core.changedInstance(host) or core.changedDouble(scale) or
                        core.changedLong(packedSize) or core.changed(scaleState) or core.changedInstance(size) or
                        core.changed(densityInfo) or core.changed(style) or core.changedInstance(itemList) or
                        core.changed(actionsState) or core.changed(routerState) or core.changedLong(background)
                    // The builder is recreated if any of its fifteen inputs changes, so every
                    // value it captures stays current.
                    val anyChanged = core.changed(tapState) or contentChanged
                    var content = core.rememberedValue()
                    if (anyChanged || content === empty) {
                        content = LazyContentBuilder(
                            pageSet, constraintsScope, host, scale, packedSize, size, densityInfo, pageFlowState,
                            scaleState, style, itemList, actionsState, routerState, background, tapState
                        )
                        core.updateRememberedValue(content)
                    }
                    LazyLists.column(fill, listState, padding, spacing, null, null, false, null, content as Function1<*, *>, core, 24966, 488)
                } else {
                    core.skipGroup()
                }
                Unit
            }
}
