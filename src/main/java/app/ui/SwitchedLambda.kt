/*
 * Packs many unrelated two-argument callbacks into one class. Each instance stores an integer
 * selector and up to three captured objects, and invoke casts those captures and its two arguments
 * to the types the selected branch expects before running it. The constructors only fill the four
 * fields, so an instance never changes after it is built and every call reads the same captures.
 * Several branches take a composer-typed first argument and an Int of flags, and either build
 * content or call composer.S. Others forward straight to a screen or activity function, or update
 * a captured Ref across calls.
 */
package app.ui

import app.analytics.Analytics
import app.coroutines.SuspendBlock
import redeem.RedeemBookUiState
import app.integrity.RestrictedPageSpec
import app.shelf.ShelfBookAdapter
import app.shelf.ShelfScreens
import a10.AppUtils
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodScreenKt
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodState
import com.stripe.android.link.ui.signup.SignUpScreenKt
import com.stripe.android.link.ui.signup.SignUpScreenState
import com.stripe.android.link.ui.verification.VerificationBodyKt
import com.stripe.android.link.ui.verification.VerificationViewState
import com.stripe.android.link.ui.wallet.PaymentDetailsKt
import com.stripe.android.model.ConsumerPaymentDetails
import com.stripe.android.paymentelement.WalletButtonsViewClickHandler
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedNavigator
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity
import com.stripe.android.paymentsheet.addresselement.AddressElementActivity
import com.stripe.android.paymentsheet.addresselement.AutocompleteActivity
import com.stripe.android.paymentsheet.addresselement.AutocompleteAppearanceContext
import com.stripe.android.paymentsheet.addresselement.AutocompleteContract
import com.stripe.android.paymentsheet.ui.GooglePayButtonKt
import com.stripe.android.paymentsheet.ui.PaymentSheetFlowType
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt
import com.stripe.android.paymentsheet.ui.PrimaryButton
import com.stripe.android.paymentsheet.ui.PrimaryButtonProcessingState
import com.stripe.android.paymentsheet.ui.WalletButtonsContent
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.stripe.android.uicore.elements.AddressElement
import com.stripe.android.uicore.elements.OTPElement
import com.stripe.android.uicore.elements.SameAsShippingElement
import com.stripe.android.uicore.elements.TextFieldController
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetState
import com.pelnetec.talnenia.ui.reader.readium.ChapterRef
import com.pelnetec.talnenia.ui.reader.readium.LegacyTextOffsetMapper
import com.pelnetec.talnenia.ui.reader.readium.ReaderLinkRouter
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import kotlin.jvm.internal.Ref

/**
 * Two-argument lambda shared by many call sites; [switchId] selects which body runs.
 */
public class SwitchedLambda : (Any?, Any?) -> Any? {

    /**
     * Selects the branch in invoke. Values 0 to 27 each have their own branch, and every other
     * value, negative ones included, falls into the else branch.
     */
    @JvmField
    val switchId: Int

    /**
     * The three captures have no fixed type, and each branch casts them differently. A capture
     * built for one switchId fails with a cast error if another branch reads it.
     */
    @JvmField
    val captureFirst: Any?

    @JvmField
    val captureSecond: Any?

    @JvmField
    val captureThird: Any?

    constructor(unused: Int, switchId: Int, captureFirst: Any?, captureSecond: Any?, captureThird: Any?) : super() {
        // The leading Int parameter is ignored, and only the last four arguments reach the fields.
        this.switchId = switchId
        this.captureFirst = captureFirst
        this.captureSecond = captureSecond
        this.captureThird = captureThird
    }

    /**
     * Does the same as the first constructor, but takes the selector last and has no ignored
     * leading Int.
     */
    constructor(captureFirst: Any?, captureSecond: Any?, captureThird: Any?, switchId: Int) : super() {
        this.switchId = switchId
        this.captureFirst = captureFirst
        this.captureSecond = captureSecond
        this.captureThird = captureThird
    }

    /**
     * Typed shortcut for branch 1: switchId is fixed at 1 and the trailing Int is ignored. The
     * first parameter lands in captureThird, matching branch 1, which reads captureThird as
     * content and captureFirst as the Modifier.
     */
    constructor(captureThird: o1.j_2, captureFirst: androidx.compose.ui.Modifier, captureSecond: o1.j_2, unused: Int) : super() {
        this.switchId = 1
        this.captureThird = captureThird
        this.captureFirst = captureFirst
        this.captureSecond = captureSecond
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Captures are copied into locals once. The meaning of p1 and p2 differs by branch:
        // usually a composer-typed value and an Int of flags, but in branches 15 to 18, 22 and 25
        // they carry data such as a URL, an index, a Float or a position.
        val third = this.captureThird
        val second = this.captureSecond
        val first = this.captureFirst
        when (this.switchId) {
            0 -> {
                val firstSlot = first as Function2<Any?, Any?, Unit>?
                val secondSlot = second as Function2<Any?, Any?, Unit>?
                val content = third as o1.j_2
                // (flags and 3) != 2 becomes shouldCompose and the low bit becomes forceFlag.
                // Flags 2 or 6 give shouldCompose false and forceFlag 0, flags 3 sets both, and
                // composer.P receives both values.
                val changedInstance = p2 as Int
                val shouldCompose = changedInstance and 0x3 != 0x2
                val forceFlag = changedInstance and 0x1
                val composer = p1 as g1.t_2
                // When composer.P returns false, composer.S runs instead and neither the slots nor
                // content are invoked on that call.
                if (composer.P(forceFlag, shouldCompose)) {
                    val columnPolicy = h0.u_2.a(h0.i_2.c, u1.c_2.m, composer, 0)
                    val compositeKeyHash = composer.T.hashCode()
                    val localMap = composer.m()
                    val materialized = u1.a_2.c(composer, u1.n_2.a)
                    val nodeFactory = u2.g_2.b
                    // Setup runs in a fixed sequence. c0 comes first, then l with the node factory
                    // when composer.S is true or m0 otherwise. The G writes of policy, local map,
                    // key hash and modifier follow, and the closing q(true) comes only after
                    // content has run.
                    composer.c0()
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    g1.i_2.G(composer, columnPolicy, u2.g_2.f)
                    g1.i_2.G(composer, localMap, u2.g_2.e)
                    val setKeyHash = u2.g_2.g
                    // u6.DoubleHashAndTextHelpers.w runs when S is set or when the value from M() differs from the
                    // current key hash. An unchanged hash on a non-S pass skips it.
                    if (composer.S || composer.M() != compositeKeyHash) {
                        u6.DoubleHashAndTextHelpers.w(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    g1.i_2.G(composer, materialized, u2.g_2.d)
                    // A null slot and a non-null slot pass different keys to Y. A non-null first
                    // slot is wrapped in b1.d_2 with index 0, then passed through o1.k_2.d, and
                    // q(false) is called inside each arm.
                    val firstLambda: o1.j_2?
                    if (firstSlot == null) {
                        composer.Y(-97968969)
                        composer.q(false)
                        firstLambda = null
                    } else {
                        composer.Y(-97968968)
                        firstLambda = o1.k_2.d(1737550099, b1.d_2(firstSlot, 0, 0.toByte()), composer)
                        composer.q(false)
                    }
                    // Each path here reaches exactly one q(false) after its Y call, issued once
                    // below the if rather than inside each arm as for the first slot.
                    var secondLambda: o1.j_2? = null
                    if (secondSlot == null) {
                        composer.Y(-97547524)
                    } else {
                        composer.Y(-97547523)
                        secondLambda = o1.k_2.d(1265552690, b1.d_2(secondSlot, 1, 0.toByte()), composer)
                    }
                    composer.q(false)
                    // b1.k_2.a receives both wrapped slots, either of which may be null, before
                    // content runs with flag 0.
                    b1.k_2.a(firstLambda, secondLambda, composer, 6)
                    content.invoke(composer, 0)
                    composer.q(true)
                } else {
                    composer.S()
                }
                return Unit
            }
            1 -> {
                val content = third as o1.j_2
                val modifier = first as androidx.compose.ui.Modifier
                val innerContent = second as o1.j_2
                // There is no flag check here. p2 is ignored, and the value from g1.i_2.J(391) is
                // passed in its place, along with p1 cast to g1.o_2.
                b1.q0_2.a(content, modifier, innerContent, p1 as g1.o_2, g1.i_2.J(391))
                return Unit
            }
            2 -> {
                // Only the value of colorState is read, and it must be a b2.w_2. Its field a is
                // rewrapped by b2.w_2.d and handed to b1.h1_2.a.b. Padding and content go into a
                // b1.u0_2 that o1.k_2.d wraps.
                val colorState: androidx.compose.runtime.State<*> = first as androidx.compose.runtime.MutableState<Any?>
                val padding = second as h0.i1_2
                val content = third as Function3<Any?, Any?, Any?, Unit>
                val changedInstance = p2 as Int
                val shouldCompose = changedInstance and 0x3 != 0x2
                val forceFlag = changedInstance and 0x1
                val composer = p1 as g1.t_2
                if (composer.P(forceFlag, shouldCompose)) {
                    g1.i_2.a(
                        b1.h1_2.a.b(b2.w_2.d((colorState.value as b2.w_2).a)),
                        o1.k_2.d(-869936862, b1.u0_2(padding, content, 0), composer),
                        composer,
                        56
                    )
                } else {
                    composer.S()
                }
                return Unit
            }
            3 -> {
                val modifier = first as androidx.compose.ui.Modifier
                val state = second as b0.f2_2
                val content = third as o1.j_2
                val changedInstance = p2 as Int
                val shouldCompose = changedInstance and 0x3 != 0x2
                val forceFlag = changedInstance and 0x1
                val composer = p1 as g1.t_2
                if (composer.P(forceFlag, shouldCompose)) {
                    // The caller's modifier passes through h0.c_2.z and then h0.c_2.E with
                    // IntrinsicSize.Max. b0.q_2.o then combines the result with state and true,
                    // and that result, not the raw modifier, is materialized below.
                    val innerModifier = b0.q_2.o(h0.c_2.E(h0.c_2.z(modifier, 0.0f, w2.c, 1), androidx.compose.foundation.layout.IntrinsicSize.Max), state, true)
                    val columnPolicy = h0.u_2.a(h0.i_2.c, u1.c_2.m, composer, 0)
                    val compositeKeyHash = composer.T.hashCode()
                    val localMap = composer.m()
                    val materialized = u1.a_2.c(composer, innerModifier)
                    val nodeFactory = u2.g_2.b
                    composer.c0()
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    g1.i_2.G(composer, columnPolicy, u2.g_2.f)
                    g1.i_2.G(composer, localMap, u2.g_2.e)
                    val setKeyHash = u2.g_2.g
                    if (composer.S || composer.M() != compositeKeyHash) {
                        u6.DoubleHashAndTextHelpers.w(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    g1.i_2.G(composer, materialized, u2.g_2.d)
                    // Content here takes three arguments (h0.x_2.a, the composer and flag 6),
                    // unlike branches 0 and else, which pass only the composer and 0.
                    content.invoke(h0.x_2.a, composer, 6)
                    composer.q(true)
                } else {
                    composer.S()
                }
                return Unit
            }
            // Branches 4 to 15 return whatever the forwarded function returns rather than Unit,
            // passing the captures, then p1 and p2, after casting.
            4 -> return PaymentMethodScreenKt.g(
                first as String,
                second as PaymentMethodState,
                third as Function1<Any?, Unit>,
                p1 as g1.o_2,
                p2 as Int
            )
            5 -> return SignUpScreenKt.n(
                first as SignUpScreenState,
                second as TextFieldController,
                third as z1.a0_2,
                p1 as g1.o_2,
                p2 as Int
            )
            6 -> return VerificationBodyKt.j(
                first as VerificationViewState,
                second as OTPElement,
                third as z1.a0_2,
                p1 as g1.o_2,
                p2 as Int
            )
            7 -> return PaymentDetailsKt.c(
                first as ConsumerPaymentDetails.Card,
                second as ConsumerPaymentDetails.BankAccount,
                third as ConsumerPaymentDetails.Generic,
                p1 as g1.o_2,
                p2 as Int
            )
            8 -> return EmbeddedSheetActivity.r(
                first as EmbeddedNavigator.Screen,
                second as EmbeddedNavigator,
                third as EmbeddedSheetActivity,
                p1 as g1.o_2,
                p2 as Int
            )
            9 -> return AddressElementActivity.k(
                first as StripeBottomSheetState,
                second as AddressElementActivity,
                third as n6.z_2,
                p1 as g1.o_2,
                p2 as Int
            )
            10 -> return AutocompleteActivity.k(
                first as AutocompleteActivity,
                second as AutocompleteContract.Args,
                third as AutocompleteAppearanceContext,
                p1 as g1.o_2,
                p2 as Int
            )
            11 -> return AutocompleteActivity.l(
                first as StripeBottomSheetState,
                second as AutocompleteActivity,
                third as AutocompleteAppearanceContext,
                p1 as g1.o_2,
                p2 as Int
            )
            12 -> return GooglePayButtonKt.g(
                first as androidx.compose.ui.Modifier,
                second as PrimaryButtonProcessingState,
                third as PrimaryButton.State,
                p1 as g1.o_2,
                p2 as Int
            )
            13 -> return PaymentSheetScreenKt.g(
                first as BaseSheetViewModel,
                second as PaymentSheetFlowType,
                third as b0.f2_2,
                p1 as g1.o_2,
                p2 as Int
            )
            14 -> return WalletButtonsContent.e(
                first as WalletButtonsContent,
                second as WalletButtonsViewClickHandler,
                third as androidx.compose.runtime.State<*>,
                p1 as g1.o_2,
                p2 as Int
            )
            // Unlike the other forwarding branches, this one gets no composer: p1 is a nullable
            // String and p2 a List, passed after the three captured elements.
            15 -> return AddressElement.d(
                first as AddressElement,
                second as SameAsShippingElement,
                third as Map<*, *>,
                p1 as String?,
                p2 as List<*>
            )
            16 -> {
                val scope = first as kotlinx.coroutines.CoroutineScope
                val linkRouter = second as ReaderLinkRouter
                val target = third as oz.o_2
                val url = p1 as q00.a_2
                val outerHtml = p2 as String
                // The scope, two nulls, a SuspendBlock holding url, router, target and outerHtml
                // (with a trailing null and 12), and the value 3 go to tw.d0_2.C. The branch
                // returns Unit right after the call.
                tw.d0_2.C(scope, null, null, SuspendBlock(url, linkRouter, target, outerHtml, null, 12), 3)
                return Unit
            }
            17 -> {
                val names = first as ArrayList<String>
                val chapters = second as ArrayList<ChapterRef>
                val mapper = third as LegacyTextOffsetMapper
                val index = p1 as Int
                val value = p2 as String?
                val set = ReadiumReaderActivity.SHARED_SET
                // names[index] throws IndexOutOfBoundsException when index is outside names. A
                // null value, or a null result from mapper.resolve, leaves chapters unchanged, so
                // only resolved entries are appended, in call order.
                val name = names[index]
                if (value != null) {
                    val mapped = mapper.resolve(name, value)
                    if (mapped != null) {
                        chapters.add(ChapterRef(name, mapped))
                        return Unit
                    }
                }
                return Unit
            }
            18 -> {
                val previous = first as Ref.FloatRef
                val logic = second as d0.o2_2
                val scope = third as d0.m2_2
                val value = p1 as Float
                // The Ref keeps the last position across calls. The difference value minus
                // previous passes through logic.d and logic.h, and previous grows only by what
                // target.c reports back through g and d. With previous 10 and value 25 the
                // difference is 15; if all 15 come back, previous becomes 25, and a repeat call
                // with 25 starts from 0.
                val delta = logic.h(logic.d(value - previous.element))
                val target = scope.a
                val consumed = logic.d(logic.g(target.c(target.k, delta, 1)))
                previous.element += consumed
                return Unit
            }
            19 -> {
                val area = first as a2.c_2
                val onDismiss = second as Function0<Unit>
                val modifier = third as androidx.compose.ui.Modifier
                // Branches 19 to 21, 23 and 26 forward to named screens, passing g1.i_2.J(1) where
                // p2 would go and ignoring p2 itself.
                ShelfScreens.OnboardingOverlay(area, onDismiss, modifier, p1 as g1.o_2, g1.i_2.J(1))
                return Unit
            }
            20 -> {
                val items = first as List<*>
                val onSelect = second as Function1<Any?, Unit>
                val modifier = third as androidx.compose.ui.Modifier
                ShelfScreens.MenuItemList(items, onSelect, modifier, p1 as g1.o_2, g1.i_2.J(1))
                return Unit
            }
            21 -> {
                val adapter = first as ShelfBookAdapter
                val modifier = second as androidx.compose.ui.Modifier
                val text = third as String
                ShelfScreens.BookListContent(adapter, modifier, text, p1 as g1.o_2, g1.i_2.J(1))
                return Unit
            }
            22 -> {
                val previous = first as Ref.LongRef
                val logic = second as iz.n0_2
                val scope = third as iz.l0_2
                val position = p1 as a2.b_2
                // This follows the same bookkeeping as branch 18, but on a Long ref. a2.b_2.g
                // combines the position's field a with the stored value, and a2.b_2.h folds the
                // consumed result back into previous.
                val delta = logic.c(a2.b_2.g(position.a, previous.element))
                val target = scope.a
                val consumed = logic.c(target.b(target.f, delta, 1))
                previous.element = a2.b_2.h(previous.element, consumed)
                return Unit
            }
            23 -> {
                val spec = first as RestrictedPageSpec
                val onConfirm = second as Function0<Unit>
                val onDismiss = third as Function0<Unit>
                Analytics.RestrictedPageContent(spec, onConfirm, onDismiss, p1 as g1.o_2, g1.i_2.J(1))
                return Unit
            }
            24 -> {
                val entry = first as n6.i_2
                val stateHolder = second as r1.b_2
                val content = third as o1.j_2
                // Branches 24 and 27 pass g1.i_2.J(385) instead of J(1), and p2 is ignored.
                n8.e_2.a(entry, stateHolder, content, p1 as g1.o_2, g1.i_2.J(385))
                return Unit
            }
            25 -> {
                val scope = first as kotlinx.coroutines.CoroutineScope
                val transitionState = second as z.y0_2
                val entry = third as n6.i_2
                val progress = p1 as Float
                // Progress, transitionState and entry go into d1.n_2 with a trailing null, which
                // is handed to tw.d0_2.C with the scope. The branch returns Unit right after.
                tw.d0_2.C(scope, null, null, d1.n_2(progress, transitionState, entry, null), 3)
                return Unit
            }
            26 -> {
                val uiState = first as RedeemBookUiState
                val onConfirm = second as Function0<Unit>
                val onDismiss = third as Function0<Unit>
                AppUtils.RedeemConfirmContent(uiState, onConfirm, onDismiss, p1 as g1.o_2, g1.i_2.J(1))
                return Unit
            }
            27 -> {
                val modifier = first as androidx.compose.ui.Modifier
                val shape = second as a1.x1_2
                val content = third as o1.j_2
                p0.n0_2.h(modifier, shape, content, p1 as g1.o_2, g1.i_2.J(385))
                return Unit
            }
            else -> {
                // This is the fallback for every switchId outside 0 to 27. It is built like branch
                // 3, but with a policy from h0.o_2.d and a callback on state held in a composer
                // slot.
                val modifier = first as androidx.compose.ui.Modifier
                val state = second as androidx.compose.runtime.MutableState<Any?>
                val content = third as o1.j_2
                val changedInstance = p2 as Int
                val shouldCompose = changedInstance and 0x3 != 0x2
                val forceFlag = changedInstance and 0x1
                val composer = p1 as g1.t_2
                if (composer.P(forceFlag, shouldCompose)) {
                    // Remembered callback, created once per composition slot
                    var callback = composer.M()
                    // The check compares by identity with g1.n_2.a. Only when M() returns that
                    // object is a new j_2 built from state and 5 and stored through j0; otherwise
                    // the stored object is used as the callback.
                    if (callback === g1.n_2.a) {
                        callback = com.stripe.android.ui.core.elements.j_2(state, 5)
                        composer.j0(callback)
                    }
                    val innerModifier = s2.g0_2.o(modifier, callback as Function1<Any?, Unit>)
                    val boxPolicy = h0.o_2.d(u1.c_2.a, true)
                    val compositeKeyHash = composer.T.hashCode()
                    val localMap = composer.m()
                    val materialized = u1.a_2.c(composer, innerModifier)
                    val nodeFactory = u2.g_2.b
                    composer.c0()
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    g1.i_2.G(composer, boxPolicy, u2.g_2.f)
                    g1.i_2.G(composer, localMap, u2.g_2.e)
                    // Here the key hash and u2.g_2.h go through g1.i_2.w and g1.i_2.C
                    // unconditionally, instead of the composer.S or M() check used in branches 0
                    // and 3.
                    g1.i_2.w(composer, compositeKeyHash, u2.g_2.g)
                    g1.i_2.C(composer, u2.g_2.h)
                    g1.i_2.G(composer, materialized, u2.g_2.d)
                    content.invoke(composer, 0)
                    composer.q(true)
                } else {
                    composer.S()
                }
                return Unit
            }
        }
    }
}
