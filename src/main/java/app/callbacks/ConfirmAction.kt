/*
 * Packs many two-argument callbacks into one class: the kind fixed at construction picks a branch
 * in invoke. Each branch casts the two captured values and the two call arguments to the types it
 * expects, then either forwards them to one library or composable function or runs a short body
 * inline. Most branches treat p1 as a composer and p2 as a changed-flags Int; kinds 1, 3, 16 and
 * 21 take other arguments. The inline bodies handle a text selection menu, drag offset updates,
 * providing a text style or local value around content, and emitting one bordered layout node. The
 * instance keeps only its three read-only fields, and a kind paired with the wrong argument types
 * fails at the casts.
 */
package app.callbacks

import android.content.Context
import android.os.Build

import app.address.AutocompleteModel
import app.address.InputAddressModel
import app.border.DrawLambda
import kotlinx.coroutines.CoroutineScope
import app.draw.DrawModifiers
import app.embedded.ResultCallback
import app.foundation.BorderSpec
import app.foundation.BoxPolicies
import app.helpers.ComposeHelpers
import app.items.ItemData
import app.items.ItemRenderer
import app.layout.LayoutIds
import app.material.BorderDefaults
import app.material.ContentLambda
import app.ui.compose.ContentSlots
import app.material.DragScope
import app.material.ScopeHolder
import app.material.SheetColumnScope
import app.material.TextStyles
import app.ui.TrialCallback
import app.material.TrialLocals
import app.ui.Typography
import app.menu.TextMenuItems
import app.node.NodeSetters
import app.runtime.ComposeContext
import app.runtime.ComposeState
import app.runtime.ComposeStates
import androidx.compose.runtime.Composer
import app.runtime.Composer2
import app.sheet.ScreenLayoutState
import app.text.TextRangeValue
import app.text.TextRanges
import app.ui.Alignments
import app.ui.ComposableLambdas
import app.ui.EmptyModifier
import app.ui.ModifierMaterializer
import app.ui.QueryDriverHolder
import app.analytics.ReaderActionBlock
import app.ui.RecordFactoryDHolder
import app.ui.sheet2.TimeValue
import com.google.android.gms.internal.measurement.g5_2
import com.stripe.android.common.taptoadd.TapToAddImageRepository
import com.stripe.android.common.taptoadd.ui.TapToAddCardAddedInteractor
import com.stripe.android.common.taptoadd.ui.TapToAddCardAddedScreenKt
import com.stripe.android.common.taptoadd.ui.TapToAddLayoutKt
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator
import com.stripe.android.common.taptoadd.ui.TapToAddThemeKt
import com.stripe.android.customersheet.CustomerSheetViewState
import com.stripe.android.customersheet.ui.CustomerSheetScreenKt
import com.stripe.android.link.LinkActivity
import com.stripe.android.link.LinkActivityViewModel
import com.stripe.android.link.LinkController
import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.link.ui.LinkAppBarKt
import com.stripe.android.link.ui.LinkAppBarState
import com.stripe.android.link.ui.signup.SignUpScreenKt
import com.stripe.android.link.ui.signup.SignUpScreenState
import com.stripe.android.link.ui.verification.VerificationViewState
import com.stripe.android.link.ui.wallet.LinkInline2FASectionKt
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedContentHelper
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity
import com.stripe.android.paymentsheet.PaymentOptionsViewModel
import com.stripe.android.paymentsheet.addresselement.AutocompleteScreenKt
import com.stripe.android.paymentsheet.addresselement.InputAddressScreenKt
import com.stripe.android.paymentsheet.model.PaymentSelection
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionActivity
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionInteractor
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionScreenKt
import com.stripe.android.paymentsheet.paymentdatacollection.polling.PollingActivity
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.stripe.android.uicore.elements.OTPElement
import com.stripe.android.uicore.elements.TextFieldController

import kotlin.jvm.internal.Ref

// Function2 whose behaviour is selected by [kind]; [first] and [second] are the captured values.
class ConfirmAction(kind: Int, first: Any?, second: Any?) : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in invoke. Values 0 to 28 each have their own branch; any other value,
     * negative included, falls through to the last branch, which forwards to
     * PaymentSheetScreenKt.b.
     */
    val kind: Int
    /**
     * The required type depends on kind, e.g. a QueryDriverHolder for kind 0 and a DragScope for
     * kind 3; second works the same way, and a mismatch fails at the cast in invoke.
     */
    val first: Any?
    val second: Any?

    init {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Alternate argument order with kind last; extra is not stored, so it has no effect on invoke.
     */
    constructor(first: Any?, second: Any?, extra: Int, kind: Int) : this(kind, first, second)

    /**
     * Returns Unit or whatever the forwarded function returns; p1 and p2 are cast per branch, so
     * the caller must pass the argument types that match kind.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val modifier = first as QueryDriverHolder
                @Suppress("UNCHECKED_CAST")
                val content = second as RecordFactoryDHolder
                val composer = p1 as Composer
                @Suppress("UNUSED_VARIABLE")
                val changed = p2 as Int
                // The captured pair is passed straight on; the incoming changed value is only
                // cast, and a fixed flag from updateChangedFlags(49) is sent instead.
                g5_2.b(modifier, content, composer, ComposeStates.updateChangedFlags(49))
                return Unit
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val owner = first as ConflictOwner
                @Suppress("UNCHECKED_CAST")
                val scope = second as CoroutineScope
                @Suppress("UNCHECKED_CAST")
                val block = p1 as ReaderActionBlock
                @Suppress("UNCHECKED_CAST")
                val context = p2 as Context
                // Read once before the menu decision so the same editable flag reaches
                // TextMenuItems.append on both paths below.
                val key = owner.isEditable()
                val pos = owner.selectedText()

                val annotation = pos?.text
                // Selection is optional; when it is null, string stays null and no menu items are
                // appended on either path.
                val indices = owner.selection
                val string = indices?.let { range ->
                    val mapping = owner.offsetMapping
                    // The packed selection holds its start in the high 32 bits and its end in the
                    // low 32 bits; each is mapped from original to transformed offsets and
                    // repacked by TextRanges.pack. For example, packed (3 shl 32) or 8 gives
                    // offsets 3 and 8, which an identity mapping leaves unchanged.
                    val transformedRange = TextRanges.pack(
                        mapping.originalToTransformed((range.packed shr 32).toInt()),
                        mapping.originalToTransformed((range.packed and 0xffffffffL).toInt())
                    )
                    TextRangeValue(transformedRange)
                }

                val bookify = owner.textToolbar

                // Built once and either handed to showMenu or invoked directly, so both paths use
                // the same action object.
                val createNote = InsertParams(owner, scope, context, 1)
                @Suppress("UNUSED_VARIABLE")
                val menuEntry = SelectionMenus.defaultEntry

                // On API 28 and later a RecordFactoryD toolbar receives the action together with the text
                if (Build.VERSION.SDK_INT >= 28 && annotation != null && string != null && bookify != null && bookify is RecordFactoryD) {
                    bookify.showMenu(block, annotation, string.packed, createNote)
                    TextMenuItems.append(block, context, key, annotation, string.packed)
                } else {
                    // Fallback when the SDK is below 28, any of the three values is null, or the
                    // toolbar is not a RecordFactoryD: the action runs on block at once, and menu
                    // items are appended only when both the selected text and the mapped range
                    // exist.
                    createNote.invoke(block)
                    if (annotation != null && string != null) {
                        TextMenuItems.append(block, context, key, annotation, string.packed)
                    }
                }
                return Unit
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val content = first as Function2<Composer, Int, Unit>
                @Suppress("UNCHECKED_CAST")
                val trailing = second as Function2<Composer, Int, Unit>
                val composer = p1 as Composer
                @Suppress("UNUSED_VARIABLE")
                val changed = p2 as Int
                // Both slot lambdas go to ContentSlots.place with a fixed flag from
                // updateChangedFlags(7); the incoming changed value is not forwarded.
                ContentSlots.place(content, trailing, composer, ComposeStates.updateChangedFlags(7))
                return Unit
            }
            3 -> {
                val dragScope = first as DragScope
                val lastX = second as Ref.FloatRef
                val x = p1 as Float
                val y = p2 as Float
                val state = dragScope.state
                // x and y replace the stored offsets rather than being added to them, and x is
                // also written to lastX, so any code holding the same FloatRef sees the latest
                // horizontal position.
                state.offsetX.setFloatValue(x)
                state.offsetY.setFloatValue(y)
                lastX.element = x
                return Unit
            }
            4 -> {
                val typography = first as Typography
                @Suppress("UNCHECKED_CAST")
                val content = second as Function2<Composer, Int, Unit>
                val composer = p1 as Composer2
                val changed = p2 as Int
                // Skip check shared by kinds 4 to 8. It receives bit 0 of changed and whether bits
                // 0 and 1 together differ from 2: changed 3 gives (1, true) and changed 2 gives
                // (0, false). When it returns false, the group is skipped with skipToGroupEnd and
                // nothing is emitted.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Passes the typography's text style to TextStyles.provide together with
                    // content, which is wrapped in a ContentLambda and registered through
                    // ComposableLambdas.create under a fixed key.
                    TextStyles.provide(
                        typography.textStyle,
                        ComposableLambdas.create(
                            905505767,
                            ContentLambda(
                                content,
                                5,
                                0.toByte()
                            ),
                            composer
                        ),
                        composer,
                        48
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val content = first as Function3<SheetColumnScope, Composer, Int, Unit>
                val columnScope = second as SheetColumnScope
                val composer = p1 as Composer2
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // The captured SheetColumnScope becomes the receiver of content; the flag
                    // passed is the constant 6, not derived from changed.
                    content.invoke(columnScope, composer, 6)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val content = first as Function3<Any?, Composer, Int, Unit>
                val holder = second as ScopeHolder
                val composer = p1 as Composer2
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // holder.scope is read on each execution, so content gets whatever scope the
                    // holder has at this recomposition.
                    content.invoke(holder.scope, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val callback = first as TrialCallback
                @Suppress("UNCHECKED_CAST")
                val content = second as Function2<Composer, Int, Unit>
                val composer = p1 as Composer2
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Binds callback to TrialLocals.local with provides and passes that binding
                    // and content to ComposeStates.provide.
                    ComposeStates.provide(TrialLocals.local.provides(callback), content, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            8 -> {
                val colorState = first as ComposeContext
                val layer = second as BorderSpec
                val composer = p1 as Composer2
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Emits one layout node whose modifier chain is layoutId "border" followed by
                    // a drawBehind that paints with the current TimeValue and the captured
                    // BorderSpec.
                    val modifier = LayoutIds.layoutId(EmptyModifier.INSTANCE, "border")
                    val targetValue =
                        (colorState.getValue() as TimeValue).value
                    @Suppress("UNUSED_VARIABLE")
                    val shouldClip = BorderDefaults.width
                    val border = DrawModifiers.drawBehind(
                        modifier,
                        DrawLambda(
                            targetValue,
                            layer,
                            2
                        )
                    )
                    val align = Alignments.topStart
                    val propagateMinConstraints = true
                    // The measure policy, the composer's current local map and the materialized
                    // modifier are gathered before the node is started, then written into it by
                    // the setters below.
                    val maybeCachedBoxMeasurePolicy = BoxPolicies.measurePolicy(align, propagateMinConstraints)
                    val traceKey = java.lang.Long.hashCode(composer.compoundKeyHash)
                    val scopeUpdate = composer.currentLocalMap()
                    val modifier2 = ModifierMaterializer.materialize(composer, border)
                    val factory = NodeSetters.nodeFactory
                    // A node is created only while inserting; on recomposition the existing node
                    // is reused, and the setters below update its values.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeStates.setNodeValue(composer, maybeCachedBoxMeasurePolicy, NodeSetters.measurePolicySetter)
                    ComposeStates.setNodeValue(composer, scopeUpdate, NodeSetters.localMapSetter)
                    val updateBlock = NodeSetters.keyHashSetter
                    // The key hash is written only on first insertion or when the remembered value
                    // differs; an unchanged traceKey on recomposition skips updateKeyHash.
                    if (composer.inserting || composer.rememberedValue() != traceKey) {
                        ComposeHelpers.updateKeyHash(traceKey, composer, traceKey, updateBlock)
                    }
                    ComposeStates.setNodeValue(composer, modifier2, NodeSetters.modifierSetter)
                    // An empty replace group is opened and closed, then end(true) follows
                    // startReusableNode; the end calls run in reverse order of the start calls,
                    // and this pairing must be kept.
                    composer.startReplaceGroup(-1295979683)
                    composer.end(false)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val renderer = first as ItemRenderer
                val item = second as ItemData
                val composer = p1 as Composer
                @Suppress("UNUSED_VARIABLE")
                val changed = p2 as Int
                // Renders item with a fixed flag from updateChangedFlags(1) rather than the
                // incoming changed value.
                renderer.render(item, composer, ComposeStates.updateChangedFlags(1))
                return Unit
            }
            // This branch and the ones below pass first, second, p1 and p2 unchanged, in that
            // order, to a single function and return its result; only the casts differ.
            10 -> return TapToAddCardAddedScreenKt.b(
                first as TapToAddCardAddedInteractor.State,
                second as Function0<kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            11 -> return TapToAddLayoutKt.b(
                first as TapToAddNavigator.Screen,
                second as Function1<Any, kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            12 -> return TapToAddThemeKt.c(
                first as TapToAddImageRepository,
                second as Function2<Any, Any, kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            13 -> return CustomerSheetScreenKt.c(
                first as CustomerSheetViewState,
                second as Function1<Any, kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            14 -> return CustomerSheetScreenKt.a(
                first as CustomerSheetViewState.AddPaymentMethod,
                second as Function1<Any, kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            15 -> return LinkActivity.l(
                first as LinkActivityViewModel,
                second as LinkActivity,
                p1 as Composer,
                p2 as Int
            )
            // Unlike its neighbours this is not a composer call: p1 is a link account and p2 an
            // interactor state.
            16 -> return LinkControllerInteractor.b(
                first as Context,
                second as PaymentSelection.IconLoader,
                p1 as LinkController.LinkAccount,
                p2 as LinkControllerInteractor.State
            )
            17 -> return LinkAppBarKt.d(
                first as LinkAppBarState,
                second as Function0<kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            18 -> return SignUpScreenKt.l(
                first as SignUpScreenState,
                second as TextFieldController,
                p1 as Composer,
                p2 as Int
            )
            19 -> return LinkInline2FASectionKt.i(
                first as VerificationViewState,
                second as OTPElement,
                p1 as Composer,
                p2 as Int
            )
            20 -> return WalletScreenKt.z(
                first as Function0<kotlin.Unit>,
                second as Context,
                p1 as Composer,
                p2 as Int
            )
            21 -> {
                // Both call arguments are cast to List<Nothing>; the cast is unchecked, so their
                // element types are not verified here.
                @Suppress("UNCHECKED_CAST")
                return DefaultEmbeddedContentHelper.c(
                    first as DefaultEmbeddedContentHelper,
                    second as ResultCallback,
                    p1 as List<Nothing>,
                    p2 as List<Nothing>
                )
            }
            22 -> return EmbeddedSheetActivity.l(
                first as EmbeddedSheetActivity,
                second as ComposeState,
                p1 as Composer,
                p2 as Int
            )
            23 -> return AutocompleteScreenKt.n(
                first as AutocompleteModel,
                second as TextFieldController,
                p1 as Composer,
                p2 as Int
            )
            24 -> return InputAddressScreenKt.g(
                first as InputAddressModel,
                second as Function0<kotlin.Unit>,
                p1 as Composer,
                p2 as Int
            )
            25 -> return CvcRecollectionActivity.j(
                first as CvcRecollectionActivity,
                second as ComposeState,
                p1 as Composer,
                p2 as Int
            )
            26 -> return CvcRecollectionScreenKt.h(
                first as CvcRecollectionInteractor,
                second as ComposeState,
                p1 as Composer,
                p2 as Int
            )
            27 -> return PollingActivity.q(
                first as PollingActivity,
                second as ComposeState,
                p1 as Composer,
                p2 as Int
            )
            28 -> return PaymentSheetScreenKt.l(
                first as BaseSheetViewModel,
                second as ComposeState,
                p1 as Composer,
                p2 as Int
            )
            else -> return PaymentSheetScreenKt.b(
                first as PaymentOptionsViewModel,
                second as ScreenLayoutState,
                p1 as Composer,
                p2 as Int
            )
        }
    }
}
