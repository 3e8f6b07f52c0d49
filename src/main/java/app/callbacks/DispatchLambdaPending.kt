package app.callbacks

import androidx.lifecycle.LifecycleOwner
import com.stripe.android.challenge.confirmation.IntentConfirmationChallengeActivity
import com.stripe.android.common.taptoadd.ui.DefaultTapToAddCardAddedInteractor
import com.stripe.android.core.strings.ResolvableString
import com.stripe.android.link.LinkController
import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.inline.UserInput
import com.stripe.android.link.ui.updatecard.UpdateCardScreenKt
import com.stripe.android.link.ui.wallet.PaymentDetailsKt
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ConsumerPaymentDetails
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedContentHelper
import com.stripe.android.paymentelement.embedded.content.EmbeddedContent
import com.stripe.android.paymentelement.embedded.form.EmbeddedFormInteractorFactory
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedNavigator
import com.stripe.android.paymentelement.embedded.sheet.EmbeddedSheetActivity
import com.stripe.android.paymentsheet.SavedPaymentMethodMutator
import com.stripe.android.paymentsheet.model.PaymentSelection
import com.stripe.android.paymentsheet.paymentdatacollection.ach.BankFormScreenState
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormViewModel
import com.stripe.android.paymentsheet.ui.EditCardDetailsInteractor
import com.stripe.android.paymentsheet.verticalmode.DefaultManageScreenInteractor
import com.stripe.android.ui.core.elements.BsbElement
import com.stripe.android.ui.core.elements.CvcController
import com.stripe.android.view.CardFormView
import com.stripe.android.view.CardInputWidget
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.CardNumberEditText
import com.stripe.android.view.CardWidgetViewModel
import com.pelnetec.talnenia.tools.download.AccountStatusProvider
import com.pelnetec.talnenia.tools.download.ConsentDialog
import com.pelnetec.talnenia.tools.download.DownloadSessionAction
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderDialog
import com.pelnetec.talnenia.ui.reader.readium.ReaderSupport
import app.state.CommonUtils
import entities.DownloadEntity
import app.constants.DownloadState
import outline.ComposeOutline
import app.quote.QuoteEditorUi
import app.quote.QuoteImageEditorCallback
import app.quote.QuoteImageEditorQuery
import references.BinaryReferenceAdapter
import app.callbacks2.FunctionReferenceAdapter
import references.UnaryReferenceAdapter
import storage.StoredEntry

/** Members of DispatchLambda that nothing in the app calls; moved out unchanged: they need Compose runtime internals (composer, layout nodes, sheet anchors), Stripe internals and classes or members that exist nowhere (ComposeOutline, ReaderSupport, StoredEntry, DownloadTask.listener). */
private class DispatchLambdaPending(
    val tag: Int,
    val captured: Any,
) {

    // Branches of invoke() whose tags nothing constructs (only tag 27 is built, in RecordFactoryG):
    fun invoke(p1: Any?, p2: Any?): Any? = when (tag) {
        0 -> run {
            val dragOffset = captured as kotlin.jvm.internal.a0_2
            val change = p1 as o2.x_2
            val dragAmount = p2 as a2.b_2
            change.a()
            // Plain assignment, so dragOffset.a holds only the latest dragAmount.a and never a
            // running sum.
            dragOffset.a = dragAmount.a
            Unit
        }
        1 -> run {
            val transformOrigin = captured as androidx.compose.runtime.MutableState<Any?>
            val anchorBounds = p1 as s3.l
            val menuBounds = p2 as s3.l
            // Pivot of the overlap between both bounds, relative to the second one
            val pivotX: Float = if (menuBounds.a < anchorBounds.c) {
                // No overlap on this side puts the pivot at 1.0.
                if (menuBounds.c <= anchorBounds.a) {
                    1.0f
                } else if (menuBounds.c() != 0) {
                    // Example: anchor spans 0..100, menu starts at 50 and menuBounds.c() is 100,
                    // so the overlap is 50..100, midpoint 75, minus 50 gives 25, and 25 / 100 =
                    // 0.25. The halving is integer division before toFloat, so an odd sum drops
                    // its half.
                    val start = Math.max(anchorBounds.a, menuBounds.a)
                    ((Math.min(anchorBounds.c, menuBounds.c) + start) / 2 - menuBounds.a).toFloat() / menuBounds.c()
                } else {
                    0.0f
                }
            } else {
                // menuBounds.a at or past anchorBounds.c yields 0.0.
                0.0f
            }
            // Stays 1.0 when menuBounds.d is at or above anchorBounds.b; the two branches below
            // set 0.0 or the overlap fraction.
            var pivotY = 1.0f
            if (menuBounds.b < anchorBounds.d) {
                if (menuBounds.d > anchorBounds.b) {
                    pivotY = if (menuBounds.a() != 0) {
                        val top = Math.max(anchorBounds.b, menuBounds.b)
                        ((Math.min(anchorBounds.d, menuBounds.d) + top) / 2 - menuBounds.b).toFloat() / menuBounds.a()
                    } else {
                        0.0f
                    }
                }
            } else {
                pivotY = 0.0f
            }
            // Both fractions are packed into one value and stored in the captured transformOrigin
            // state.
            transformOrigin.value = b2.x0_2(b2.e0_2.h(pivotX, pivotY))
            Unit
        }
        2 -> run {
            val content = captured as Function3<Any?, Any?, Any?, Any?>
            val composer = p1 as g1.t_2
            val changed = p2 as Int
            // The body runs only when composer.P accepts the low two bits of changed; otherwise
            // composer.S() is called in its place.
            if (composer.P(changed and 1, (changed and 3) != 2)) {
                // Row layout node around the captured content
                val modifier = androidx.compose.foundation.layout.b_2.c(u1.n_2.a, 1.0f)
                val measurePolicy = h0.o1_2.a(h0.i_2.b, u1.c_2.k, composer, 54)
                val keyHash = composer.T.hashCode()
                val localMap = composer.m()
                val materialized = u1.a_2.c(composer, modifier)
                val nodeFactory = u2.g_2.b
                composer.c0()
                if (composer.S) {
                    composer.l(nodeFactory)
                } else {
                    composer.m0()
                }
                g1.i_2.G(composer, measurePolicy, u2.g_2.f)
                g1.i_2.G(composer, localMap, u2.g_2.e)
                val setKeyHash = u2.g_2.g
                // The key hash is written again only when composer.S is set or the stored value
                // differs, so an unchanged hash is not rewritten.
                if (composer.S || composer.M() != keyHash) {
                    ComposeOutline.setKeyHash(keyHash, composer, keyHash, setKeyHash)
                }
                g1.i_2.G(composer, materialized, u2.g_2.d)
                // The content always receives 6 as its changed flags.
                content.invoke(h0.r1_2.a, composer, 6)
                composer.q(true)
            } else {
                composer.S()
            }
            Unit
        }
        3 -> run {
            val sheetState = captured as b1.p3_2
            val sheetSize = p1 as s3.m
            val fullHeight = s3.a_2.g((p2 as s3.a_2).a).toFloat()
            val calculateAnchors = b1.d3_2(fullHeight, sheetState, sheetSize, 0)
            val builder = b1.w1_2()
            calculateAnchors.invoke(builder)
            val newAnchors = builder.a
            val anchors = b1.s2_2(newAnchors)
            val draggableState = sheetState.b
            // Measured before the new anchors are applied, so it reflects whether anchors existed
            // before this call.
            val hadAnchors = draggableState.d().a.size > 0
            var target = draggableState.g.value as androidx.compose.material.ModalBottomSheetValue
            // Picks the target again when anchors existed before or the current value has no anchor
            if (hadAnchors || !newAnchors.containsKey(target)) {
                // Chosen from draggableState.h, not g. Hidden stays Hidden; HalfExpanded and
                // Expanded both prefer HalfExpanded when that anchor exists, so Expanded becomes
                // HalfExpanded whenever both are anchored, and falls back to Hidden when neither
                // is.
                target = when (draggableState.h.value as androidx.compose.material.ModalBottomSheetValue) {
                    androidx.compose.material.ModalBottomSheetValue.Hidden -> androidx.compose.material.ModalBottomSheetValue.Hidden
                    androidx.compose.material.ModalBottomSheetValue.HalfExpanded, androidx.compose.material.ModalBottomSheetValue.Expanded -> when {
                        newAnchors.containsKey(androidx.compose.material.ModalBottomSheetValue.HalfExpanded) -> androidx.compose.material.ModalBottomSheetValue.HalfExpanded
                        newAnchors.containsKey(androidx.compose.material.ModalBottomSheetValue.Expanded) -> androidx.compose.material.ModalBottomSheetValue.Expanded
                        else -> androidx.compose.material.ModalBottomSheetValue.Hidden
                    }
                }
            }
            // This branch returns what vs.l returns rather than Unit.
            Pair(anchors, target)
        }
        4 -> run {
            val activity = captured as QuoteImageEditorActivity
            val composer = p1 as g1.t_2
            val changed = p2 as Int
            if (composer.P(changed and 1, (changed and 3) != 2)) {
                val readerTheme = activity.readerTheme
                val selectionState = activity.selectionState
                val renderer = activity.renderer
                // Each callback is cached in the composer and rebuilt only when
                // composer.i(activity) reports a change or the slot still holds g1.n_2.a;
                // otherwise the stored instance is reused.
                val buildSpecInvalid = composer.i(activity)
                var buildSpec = composer.M()
                if (buildSpecInvalid || buildSpec === g1.n_2.a) {
                    buildSpec = UnaryReferenceAdapter(
                        1, activity, QuoteImageEditorActivity::class.java, "buildSpec",
                        "buildSpec(Lcom/pelnetec/talnenia/quote/QuoteStyleSelection;)Lcom/pelnetec/talnenia/quote/QuoteCardSpec;",
                        0, 4,
                    )
                    composer.j0(buildSpec)
                }
                val onBuildSpec = buildSpec as Function1<Any?, Any?>
                val queryInvalid = composer.i(activity)
                var query = composer.M()
                if (queryInvalid || query === g1.n_2.a) {
                    query = QuoteImageEditorQuery(activity, 4)
                    composer.j0(query)
                }
                val onQuery = query as Function0<Any?>
                val primaryInvalid = composer.i(activity)
                var primary = composer.M()
                if (primaryInvalid || primary === g1.n_2.a) {
                    primary = QuoteImageEditorCallback(activity, 4)
                    composer.j0(primary)
                }
                val onPrimaryChange = primary as Function1<Any?, Any?>
                val secondaryInvalid = composer.i(activity)
                var secondary = composer.M()
                if (secondaryInvalid || secondary === g1.n_2.a) {
                    secondary = QuoteImageEditorCallback(activity, 2)
                    composer.j0(secondary)
                }
                val onSecondaryChange = secondary as Function1<Any?, Any?>
                val tertiaryInvalid = composer.i(activity)
                var tertiary = composer.M()
                if (tertiaryInvalid || tertiary === g1.n_2.a) {
                    tertiary = QuoteImageEditorCallback(activity, 3)
                    composer.j0(tertiary)
                }
                val onTertiaryChange = tertiary as Function1<Any?, Any?>
                val shareInvalid = composer.i(activity)
                var share = composer.M()
                if (shareInvalid || share === g1.n_2.a) {
                    val shareReference = FunctionReferenceAdapter(
                        0, activity, QuoteImageEditorActivity::class.java, "share", "share()V", 0, 5,
                    )
                    composer.j0(shareReference)
                    share = shareReference
                }
                // Passes 0 as the changed flags.
                QuoteEditorUi.editorScreen(
                    readerTheme, selectionState, renderer, onBuildSpec, onQuery,
                    onPrimaryChange, onSecondaryChange, onTertiaryChange, share as Function0<Any?>, composer, 0,
                )
            } else {
                composer.S()
            }
            Unit
        }
        5 -> run {
            // Tags 5 to 24 hand captured, p1 and p2 to a static helper unchanged and return its
            // result.
            IntentConfirmationChallengeActivity.n(
                captured as IntentConfirmationChallengeActivity, p1 as g1.o_2, p2 as Int,
            )
        }
        6 -> run {
            DefaultTapToAddCardAddedInteractor.Factory.a(
                captured as DefaultTapToAddCardAddedInteractor.Factory, p1 as PaymentMethod, p2 as UserInput,
            )
        }
        7 -> run {
            val selectedPaymentMethodType = captured as LinkController.PaymentMethodType
            val account = p1 as LinkAccount
            val state = p2 as LinkControllerInteractor.State
            LinkControllerInteractor.h(selectedPaymentMethodType, account, state)
        }
        8 -> run {
            UpdateCardScreenKt.a(captured as EditCardDetailsInteractor, p1 as g1.o_2, p2 as Int)
        }
        9 -> run {
            val paymentDetails = captured as ConsumerPaymentDetails.BankAccount
            val composer = p1 as g1.o_2
            val changed = p2 as Int
            PaymentDetailsKt.b(paymentDetails, composer, changed)
        }
        10 -> run {
            val details = captured as ConsumerPaymentDetails.PaymentDetails
            val composer = p1 as g1.o_2
            val changed = p2 as Int
            PaymentDetailsKt.g(details, composer, changed)
        }
        11 -> run {
            WalletScreenKt.F(captured as ResolvableString, p1 as g1.o_2, p2 as Int)
        }
        12 -> run {
            val helper = captured as DefaultEmbeddedContentHelper
            val selection = p1 as PaymentSelection
            val isSheetNavigation = p2 as Boolean
            DefaultEmbeddedContentHelper.d(helper, selection, isSheetNavigation)
        }
        13 -> run {
            val content = captured as EmbeddedContent
            val composer = p1 as g1.o_2
            val changed = p2 as Int
            EmbeddedContent.a(content, composer, changed)
        }
        14 -> run {
            val factory = captured as EmbeddedFormInteractorFactory
            val text = p1 as ResolvableString
            val isEdit = p2 as Boolean
            EmbeddedFormInteractorFactory.d(factory, text, isEdit)
        }
        15 -> run {
            val screen = captured as EmbeddedNavigator.Screen
            val composer = p1 as g1.o_2
            val changed = p2 as Int
            EmbeddedSheetActivity.j(screen, composer, changed)
        }
        16 -> run {
            val mutator = captured as SavedPaymentMethodMutator
            val setAsDefault = p1 as Boolean
            val paymentMethods = p2 as List<*>
            SavedPaymentMethodMutator.g(mutator, setAsDefault, paymentMethods)
        }
        17 -> run {
            val form = captured as USBankAccountFormViewModel
            val state = p1 as BankFormScreenState
            val reactive = p2 as Boolean
            USBankAccountFormViewModel.l(form, state, reactive)
        }
        18 -> run {
            val interactor = captured as DefaultManageScreenInteractor
            val paymentMethods = p1 as List<*>
            val selectionId = p2 as String
            DefaultManageScreenInteractor.b(interactor, paymentMethods, selectionId)
        }
        19 -> run {
            BsbElement.a(captured as BsbElement, p1 as Boolean, p2 as String)
        }
        20 -> run {
            CvcController.e(captured as CvcController, p1 as CardBrand, p2 as String)
        }
        21 -> run {
            CardFormView.b(
                captured as CardFormView, p1 as LifecycleOwner,
                p2 as CardWidgetViewModel,
            )
        }
        22 -> run {
            CardInputWidget.h(captured as CardInputWidget, p1 as LifecycleOwner, p2 as CardWidgetViewModel)
        }
        23 -> run {
            CardMultilineWidget.l(captured as CardMultilineWidget, p1 as LifecycleOwner, p2 as CardWidgetViewModel)
        }
        24 -> run {
            CardNumberEditText.i(captured as CardNumberEditText, p1 as LifecycleOwner, p2 as CardWidgetViewModel)
        }
        25 -> run {
            val consent = captured as ConsentDialog
            val composer = p1 as g1.t_2
            val changed = p2 as Int
            if (composer.P(changed and 1, (changed and 3) != 2)) {
                val prompt = consent.prompt.value
                // Both branches call Y with their own key and both reach composer.q(false) below.
                if (prompt == null) {
                    composer.Y(-1735972631)
                } else {
                    composer.Y(-1735972630)
                    val chooseInvalid = composer.i(consent)
                    var choose = composer.M()
                    // Cached the same way as the editor callbacks: rebuilt only on a change to
                    // consent or an unfilled slot.
                    if (chooseInvalid || choose === g1.n_2.a) {
                        val chooseReference = BinaryReferenceAdapter(
                            2, consent, ConsentDialog::class.java,
                            "choose",
                            "choose(Lcom/pelnetec/talnenia/tools/download/DownloadNetworkConsentCoordinator\$Prompt;Lcom/pelnetec/talnenia/tools/download/DownloadNetworkConsentState\$Choice;)V",
                            0, 9,
                        )
                        composer.j0(chooseReference)
                        choose = chooseReference
                    }
                    CommonUtils.consentDialog(prompt, choose as Function2<Any?, Any?, Any?>, composer, 0)
                }
                composer.q(false)
            } else {
                composer.S()
            }
            Unit
        }
        26 -> run {
            val task = captured as DownloadTask
            val completed = p1 as Long
            val total = p2 as Long
            // Progress is reported under the task's own id; completed and total must arrive as
            // Long.
            task.listener.onDownloadingProgress(task.id, completed, total)
            Unit
        }
        28 -> run {
            val provider = captured as AccountStatusProvider
            val entity = p1 as DownloadEntity
            val stored = p2 as StoredEntry
            // All three size fields take the stored size, so the entity reads as fully downloaded.
            entity.location = stored.location
            val size = stored.size
            entity.downloadedSize = size
            entity.fileSize = size
            entity.totalSize = size
            entity.status = DownloadState.COMPLETE
            // The status is set to COMPLETE before the update, so the provider receives the entity
            // in its final state.
            provider.update(DownloadSessionAction(entity, 1))
            Unit
        }
        else -> run {
            // Any tag not listed above, negative ones included, lands here, and captured must then
            // be a ReaderDialog.
            val dialog = captured as ReaderDialog
            val composer = p1 as g1.t_2
            val changed = p2 as Int
            if (composer.P(changed and 1, (changed and 3) != 2)) {
                val dismissInvalid = composer.i(dialog)
                var dismiss = composer.M()
                if (dismissInvalid || dismiss === g1.n_2.a) {
                    // Built once per slot and reused until dialog changes.
                    val dismissReference = FunctionReferenceAdapter(
                        0, dialog, ReaderDialog::class.java, "dismiss", "dismiss()V", 0, 23,
                    )
                    composer.j0(dismissReference)
                    dismiss = dismissReference
                }
                ReaderSupport.dismissibleDialog(dismiss as Function0<Any?>, composer, 0)
            } else {
                composer.S()
            }
            Unit
        }
    }
}
