package app.ui.compose

import actions.ReaderActions
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.b_2
import animation.BlinkState
import checks.Preconditions
import collections.CollectionSizes
import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.LinkContentKt
import com.stripe.android.link.ui.PrimaryButtonKt
import com.stripe.android.link.ui.PrimaryButtonState
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.link.ui.wallet.WalletUiState
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt
import com.pelnetec.talnenia.ui.reader.readium.DecorationTapHandler2
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.LazyContentBuilder
import com.pelnetec.talnenia.ui.reader.readium.PageLoadCoroutine
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRouter
import continuation.TaskContinuation
import draw.DrawModifiers
import effects.ViewportTask
import foundation.IndexedLambda
import graphics.ColorHolder
import input.OffsetMapper
import input.TextFieldValueHolder
import io.sentry.config.a_2
import layout.Arrangements
import layout.ColumnContentScope
import layout.ConstraintsScope
import layout.ConstraintsScopeImpl
import layout.ContentScope
import layout.Paddings
import layout.RowContentScope
import lazylist.IndexHolder
import lazylist.ListDefaults
import lazylist.ListState
import lists.LazyLists
import modifiers.CaseDrawLambda
import pages.PageEntry
import pages.PageSet
import pageview.PageItemState
import platform.Locals
import platform.WindowInfoImpl
import resources.ColorResources
import runtime.ComposerApi
import runtime.ComposerCore
import runtime.Effects
import runtime.MutableValue
import runtime.SlotDefaults
import saveable.SaveableSupport
import scope.TaskScope
import selection.SelectionManagerState
import settings.LayoutSettings
import app.reader5.FixedSize
import state.InitialStateFactory
import strings.StringChecks
import tasks.CaseTask
import text.CaseLambda
import text.PackedRange
import ui.EmptyModifier
import ui.UiModifier
import unit.DensityProvider

// One composable lambda class shared by several call sites; `switch` selects the body.
public class AlphaBinarySheetDelegate(
    public val packRewards: Any?,
    public val policySessionsStore: Any?,
    public val itemSpacingDp: Any?,
    public val contentPadding: Any?,
    public val switch: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The stored fields are not in parameter order: continuation goes second, second goes third
     * and function goes fourth.
     */
    public constructor(
        first: Any?,
        function: Function0<*>,
        continuation: TaskContinuation,
        second: Any?,
        switch: Int
    ) : this(first, continuation, second, function, switch)

    /**
     * This form always selects case 0.
     */
    public constructor(
        labelProvider: Function2<*, *, *>,
        labelSpec: LabelSpec,
        trailing: Function3<*, *, *, *>,
        onClick: Function0<*>
    ) : this(labelProvider, labelSpec, trailing, onClick, 0)

    override fun invoke(scope: Any?, composer: Any?, flags: Any?): Any? {
        val empty = SlotDefaults.empty
        return when (switch) {
            0 -> {
                val changedBit = 4
                val labelProvider = packRewards as Function2<Any?, Any?, Any?>
                policySessionsStore as LabelSpec
                val trailing = itemSpacingDp as Function3<Any?, Any?, Any?, Any?>
                val onClick = contentPadding as Function0<Any?>
                val labelScope = scope as LabelScope
                val composerApi = composer as ComposerApi
                var changedFlags = flags as Int
                if ((changedFlags and 6) == 0) {
                    // The caller left the scope bits unset, so the scope is compared here: 4 marks
                    // it changed and 2 marks it unchanged. The inverted test gives the same result
                    // as in case 5.
                    changedFlags = changedFlags or if (!(composerApi as ComposerCore).changed(labelScope)) 2 else changedBit
                }
                // Under mask 0x13 the value 18 includes bit 2 (scope unchanged), and only that
                // pattern makes active false. Bit 0 goes to shouldExecute on its own.
                val active = (changedFlags and 0x13) != 18
                val core = composerApi as ComposerCore
                if (core.shouldExecute(changedFlags and 1, active)) {
                    val label = labelProvider.invoke(core, 0) as String
                    // The label is read again on every execution, and a blank label throws before
                    // anything is drawn.
                    if (StringChecks.isBlankText(label)) {
                        Preconditions.illegalArgument("Label must not be blank")
                    }
                    // The shift moves the scope's three bits (mask 0xe) into the slot of the
                    // fourth argument: 0xe shl 9 = 0x1c00.
                    LabelContent.content.invoke(
                        EmptyModifier.instance,
                        label,
                        true,
                        labelScope,
                        trailing,
                        onClick,
                        core,
                        (changedFlags shl 9) and 0x1c00
                    )
                } else {
                    // Skipping keeps the previous output, and the label is not checked again.
                    core.skipGroup()
                }
                Unit
            }
            // The fields are passed in a different order from how they are stored: contentPadding
            // comes before policySessionsStore.
            1 -> LinkContentKt.u(
                packRewards as LinkAccount,
                contentPadding as Function0<Unit>,
                policySessionsStore as Function0<Unit>,
                itemSpacingDp as Function1<Any?, Unit>,
                scope as ContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            2 -> PrimaryButtonKt.d(
                packRewards as PrimaryButtonState,
                policySessionsStore as String,
                itemSpacingDp as Int?,
                contentPadding as Int?,
                scope as RowContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            3 -> WalletScreenKt.M(
                packRewards as WalletUiState,
                policySessionsStore as Function1<Any?, Unit>,
                itemSpacingDp as TaskScope,
                contentPadding as Function1<Any?, Unit>,
                scope as ColumnContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            // Here too the order is shuffled: contentPadding comes second and itemSpacingDp comes
            // fourth.
            4 -> PaymentMethodVerticalLayoutUIKt.o(
                packRewards as PaymentMethodVerticalLayoutInteractor.SavedPaymentMethodAction,
                contentPadding as Function0<Unit>,
                policySessionsStore as Function1<Any?, Unit>,
                itemSpacingDp as DisplayableSavedPaymentMethod,
                scope as RowContentScope,
                composer as ComposerApi,
                flags as Int?
            )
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
                    val packedSize = a_2.a(constraints.maxWidthDp(), constraints.maxHeightDp())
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
            else -> {
                val colors = packRewards as ColorHolder
                val selectionState = policySessionsStore as SelectionManagerState
                val fieldValue = itemSpacingDp as TextFieldValueHolder
                val offsetMapper = contentPadding as OffsetMapper
                val modifier = scope as UiModifier
                val composerApi = composer as ComposerApi
                val core = composerApi as ComposerCore
                // Every branch below opens and closes its own group, and this outer group is
                // closed at the end in both cases.
                core.startReplaceGroup(-84507373)
                val enabled = core.consume(Locals.enabledLocal) as Boolean
                val enabledChanged = core.changedBoolean(enabled)
                var blink = core.rememberedValue()
                // The blink state is recreated when the enabled flag changes, which drops any
                // blink progress so far.
                if (enabledChanged || blink === empty) {
                    blink = BlinkState(enabled)
                    core.updateRememberedValue(blink)
                }
                val blinkState = blink as BlinkState
                // 16L is the packed value of an unspecified color.
                val colorSpecified = if (colors.colorValue == 16L) 0 else 1
                val result: UiModifier
                // The cursor is drawn only when the window has focus, selection is active, the
                // selection is collapsed and the color is specified. Otherwise the modifier is
                // empty.
                if ((core.consume(Locals.windowInfoLocal) as WindowInfoImpl).focusState.getValue() as Boolean &&
                    selectionState.isActive() && PackedRange.isCollapsed(fieldValue.selection) && colorSpecified != 0
                ) {
                    core.startReplaceGroup(-707487962)
                    val text = fieldValue.text
                    val selection = fieldValue.selection
                    val range = PackedRange(selection)
                    val blinkChanged = core.changedInstance(blinkState)
                    var restart = core.rememberedValue()
                    if (blinkChanged || restart === empty) {
                        restart = CaseTask(blinkState, null, 25)
                        core.updateRememberedValue(restart)
                    }
                    // The blink task restarts on each text or selection change, so the cursor
                    // blink starts over after each edit.
                    Effects.launchEffectPair(text, range, restart as Function2<*, *, *>, core)
                    val drawChanged = core.changedInstance(blinkState) or core.changedInstance(offsetMapper) or
                        core.changed(fieldValue) or core.changedInstance(selectionState) or core.changed(colors)
                    var draw = core.rememberedValue()
                    // The draw lambda captures all five inputs and is rebuilt when any one of them
                    // changes.
                    if (drawChanged || draw === empty) {
                        val drawLambda = CaseDrawLambda(blinkState, offsetMapper, fieldValue, selectionState, colors, 11)
                        core.updateRememberedValue(drawLambda)
                        draw = drawLambda
                    }
                    result = DrawModifiers.withDrawing(modifier, draw as Function1<*, *>)
                    core.endGroup(false)
                } else {
                    // The empty group keeps the group structure balanced between the two branches,
                    // even though nothing is drawn.
                    core.startReplaceGroup(-705473241)
                    core.endGroup(false)
                    result = EmptyModifier.instance
                }
                core.endGroup(false)
                result
            }
        }
    }
}
