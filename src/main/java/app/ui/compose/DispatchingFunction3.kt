/*
 * Implements a three-argument function whose four stored values and integer `switch` pick the body
 * that each `invoke` runs, and every case casts those same values to its own types. Case 0 takes a
 * label from the stored provider, rejects a blank one, and passes it with the trailing and click
 * lambdas to `LabelContent`. Cases 1 to 4 forward the stored values together with the scope,
 * composer and flags. Any other switch value builds a drawing modifier from remembered state.
 * Callers must pass arguments of the types the chosen case casts to, or a ClassCastException is
 * thrown.
 */
package app.ui.compose

import animation.BlinkState
import checks.Preconditions
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.LinkContentKt
import com.stripe.android.link.ui.PrimaryButtonKt
import com.stripe.android.link.ui.PrimaryButtonState
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.link.ui.wallet.WalletUiState
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutInteractor
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodVerticalLayoutUIKt
import continuation.TaskContinuation
import draw.DrawModifiers
import graphics.ColorHolder
import input.OffsetMapper
import input.TextFieldValueHolder
import layout.ColumnContentScope
import layout.ContentScope
import layout.RowContentScope
import modifiers.CaseDrawLambda
import platform.Locals
import platform.WindowInfoImpl
import runtime.ComposerApi
import runtime.ComposerCore
import runtime.Effects
import runtime.SlotDefaults
import scope.TaskScope
import selection.SelectionManagerState
import strings.StringChecks
import tasks.CaseTask
import text.PackedRange
import ui.EmptyModifier
import ui.UiModifier

// One composable lambda class shared by several call sites; `switch` selects the body.
public class AlphaBinarySheetDelegate(
    public val packRewards: Any?,
    public val policySessionsStore: Any?,
    public val itemSpacingDp: Any?,
    public val contentPadding: Any?,
    public val switch: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The arguments are stored in a different order from the one they are declared in:
     * `continuation` becomes `policySessionsStore`, `second` becomes `itemSpacingDp` and
     * `function` becomes `contentPadding`.
     */
    public constructor(
        first: Any?,
        function: Function0<*>,
        continuation: TaskContinuation,
        second: Any?,
        switch: Int
    ) : this(first, continuation, second, function, switch)

    /**
     * Fixes `switch` at 0, so the instance always runs the label case; the stored order matches
     * the casts that case makes.
     */
    public constructor(
        labelProvider: Function2<*, *, *>,
        labelSpec: LabelSpec,
        trailing: Function3<*, *, *, *>,
        onClick: Function0<*>
    ) : this(labelProvider, labelSpec, trailing, onClick, 0)

    /**
     * Returns Unit for case 0, whatever the forwarded call returns for cases 1 to 4, and a
     * UiModifier for any other switch value.
     */
    override fun invoke(scope: Any?, composer: Any?, flags: Any?): Any? {
        // Only the final branch compares remembered values against this marker.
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
                // When both bits of 6 are clear, adds 2 if the scope is unchanged and 4 otherwise;
                // for example, flags 0 with a changed scope becomes 4.
                if ((changedFlags and 6) == 0) {
                    changedFlags = changedFlags or if (!(composerApi as ComposerCore).changed(labelScope)) 2 else changedBit
                }
                // False only when the masked bits equal exactly 18; for example, flags 4 gives 4
                // and 0x13 = 0, so the result is true.
                val active = (changedFlags and 0x13) != 18
                val core = composerApi as ComposerCore
                if (core.shouldExecute(changedFlags and 1, active)) {
                    // The provider is called with the composer and 0, and its result is checked
                    // before anything is passed on.
                    val label = labelProvider.invoke(core, 0) as String
                    if (StringChecks.isBlankText(label)) {
                        Preconditions.illegalArgument("Label must not be blank")
                    }
                    // Moves the scope's change bits into the 0x1c00 range; for example,
                    // changedFlags 4 becomes 4 shl 9 = 0x800, which the mask keeps.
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
                    core.skipGroup()
                }
                Unit
            }
            // `contentPadding` is passed before `policySessionsStore` here, not in field order.
            1 -> LinkContentKt.u(
                packRewards as LinkAccount,
                contentPadding as Function0<Unit>,
                policySessionsStore as Function0<Unit>,
                itemSpacingDp as Function1<Any?, Unit>,
                scope as ContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            // Here the last two stored values are cast to nullable Int rather than to lambdas.
            2 -> PrimaryButtonKt.d(
                packRewards as PrimaryButtonState,
                policySessionsStore as String,
                itemSpacingDp as Int?,
                contentPadding as Int?,
                scope as RowContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            // Here `itemSpacingDp` must hold a TaskScope and the scope argument must be a
            // ColumnContentScope.
            3 -> WalletScreenKt.M(
                packRewards as WalletUiState,
                policySessionsStore as Function1<Any?, Unit>,
                itemSpacingDp as TaskScope,
                contentPadding as Function1<Any?, Unit>,
                scope as ColumnContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            // Like case 1, `contentPadding` is passed ahead of `policySessionsStore`.
            4 -> PaymentMethodVerticalLayoutUIKt.o(
                packRewards as PaymentMethodVerticalLayoutInteractor.SavedPaymentMethodAction,
                contentPadding as Function0<Unit>,
                policySessionsStore as Function1<Any?, Unit>,
                itemSpacingDp as DisplayableSavedPaymentMethod,
                scope as RowContentScope,
                composer as ComposerApi,
                flags as Int?
            )
            else -> {
                // Reached for every switch value outside 0 to 4, including negative ones.
                val colors = packRewards as ColorHolder
                val selectionState = policySessionsStore as SelectionManagerState
                val fieldValue = itemSpacingDp as TextFieldValueHolder
                val offsetMapper = contentPadding as OffsetMapper
                val modifier = scope as UiModifier
                val composerApi = composer as ComposerApi
                val core = composerApi as ComposerCore
                // This group is closed at the end of the branch, and each inner path opens and
                // closes its own group, so the nesting is balanced on both paths.
                core.startReplaceGroup(-84507373)
                val enabled = core.consume(Locals.enabledLocal) as Boolean
                val enabledChanged = core.changedBoolean(enabled)
                // A new BlinkState is made only when `enabled` changes or nothing has been
                // remembered yet; otherwise the stored instance is reused.
                var blink = core.rememberedValue()
                if (enabledChanged || blink === empty) {
                    blink = BlinkState(enabled)
                    core.updateRememberedValue(blink)
                }
                val blinkState = blink as BlinkState
                // 16L is the packed value of an unspecified color.
                val colorSpecified = if (colors.colorValue == 16L) 0 else 1
                val result: UiModifier
                // All four conditions must hold (window focused, selection active, collapsed
                // selection and a specified color); if any one fails, no drawing modifier is
                // built.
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
                        // The task is rebuilt only when the BlinkState instance changes, so the
                        // same task object is passed to the effect between rebuilds.
                        restart = CaseTask(blinkState, null, 25)
                        core.updateRememberedValue(restart)
                    }
                    Effects.launchEffectPair(text, range, restart as Function2<*, *, *>, core)
                    // The non-short-circuit `or` makes sure every changed check runs on every
                    // pass, even after an earlier check has already returned true.
                    val drawChanged = core.changedInstance(blinkState) or core.changedInstance(offsetMapper) or
                        core.changed(fieldValue) or core.changedInstance(selectionState) or core.changed(colors)
                    var draw = core.rememberedValue()
                    if (drawChanged || draw === empty) {
                        // The draw lambda is rebuilt whenever any of its five captured inputs has
                        // changed.
                        val drawLambda = CaseDrawLambda(blinkState, offsetMapper, fieldValue, selectionState, colors, 11)
                        core.updateRememberedValue(drawLambda)
                        draw = drawLambda
                    }
                    result = DrawModifiers.withDrawing(modifier, draw as Function1<*, *>)
                    core.endGroup(false)
                } else {
                    // An empty group keeps the group structure parallel to the drawing path; this
                    // path returns EmptyModifier.instance and drops the incoming modifier.
                    core.startReplaceGroup(-705473241)
                    core.endGroup(false)
                    result = EmptyModifier.instance
                }
                // Closes the outer group that was opened before `enabled` was read.
                core.endGroup(false)
                result
            }
        }
    }
}
