/**
 * Kinds 2 to 15 of app.callbacks.ActionDispatcher, which nothing in the app builds (no ActionDispatcher(kind, ...)
 * call with these kinds), moved out unchanged so the rest of the class compiles: they call Stripe's
 * internal Link and PaymentSheet composables and helpers. Kinds 0, 19, 21 and 23, which nothing builds either,
 * copy Compose runtime, pointer-input and text internals and the coroutines Mutex's owner release, and need
 * classes that exist nowhere (SizeChangeHandler, CompositionLocals, UpEvent, PackedOffset, PlayerPage,
 * ConflictOwner ...).
 */
package app.callbacks

import com.pelnetec.talnenia.ui.read.NotesRecycleTask
import com.pelnetec.talnenia.ui.shelf.search.ShelfSearchActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import com.pelnetec.talnenia.ui.user.notification.NotificationCenterActivity
import coroutines.Coroutines
import nav.ActivityLauncher
import app.booknote.NoteDetailDialog
import app.booknote.NoteDetailHolder
import notes.NoteDialogTask
import notice.NotificationTask
import progress.DownloadProgressStore
import shelfdb.ShelfQueryListeners
import com.pelnetec.talnenia.constants.DownloadStatus
import sync.PendingLinkHolder
import home.HomeTab
import tasks.BackgroundJob
import com.pelnetec.talnenia.tools.download.DownloadTask
import com.pelnetec.talnenia.ui.account.ShowDeviceDisableDialogActivity
import com.pelnetec.talnenia.ui.read.BookNoteAdapter
import androidx.lifecycle.lifecycleScope
import app.diagnostics2.LoggerHolder as EventSinks
import app.dispatchers.AppDispatchers
import sdk.SdkManager
import searchdb.SearchHistoryQueries
import searchdb.SearchQueryListeners
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import android.app.Dialog
import android.view.View
import com.stripe.android.core.strings.ResolvableString
import com.stripe.android.link.model.LinkAccount
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodScreenKt
import com.stripe.android.link.ui.paymentmenthod.PaymentMethodState
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.link.ui.wallet.WalletUiState
import com.stripe.android.lpmfoundations.paymentmethod.PaymentMethodMetadata
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentelement.embedded.content.DefaultEmbeddedWalletsHelper
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.model.PaymentMethodIncentive
import com.stripe.android.paymentsheet.paymentdatacollection.ach.BankFormScreenState
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormViewModel
import com.stripe.android.paymentsheet.verticalmode.CurrencySelectorToggleKt
import com.stripe.android.paymentsheet.verticalmode.DefaultVerticalModeFormInteractor
import com.stripe.android.paymentsheet.verticalmode.FlagContent
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodEmbeddedLayoutUIKt
import com.stripe.android.paymentsheet.verticalmode.PaymentMethodRowButtonKt
import com.stripe.android.paymentsheet.verticalmode.SavedPaymentMethodRowButtonKt
import com.stripe.android.ui.core.elements.SimpleDialogElementUIKt
import com.stripe.android.uicore.elements.bottomsheet.StripeBottomSheetLayoutKt
import com.stripe.android.uicore.text.EmbeddableImage
import com.stripe.android.uicore.text.HtmlKt
import animation.VisibilityScope
import layout.ColumnContentScope
import layout.RowContentScope
import kotlin.jvm.functions.Function2
import androidx.compose.runtime.Composer
import geometry.PackedOffset
import input.UpEvent
import layout.Paddings
import material.TextComposables
import platform.CompositionLocals
import player.PlayerPage
import resources.StringResources
import androidx.compose.runtime.ComposerImpl
import runtime.Composers
import runtime.EmptyValue
import runtime.MutableValue
import runtime.SnapshotStates
import sync.ConflictOwner
import text.TextUnits
import androidx.compose.ui.Modifier
import ui.ModifierRoot
import ui.Modifiers
import unit.Density
import unit.PackedSize
import kotlin.jvm.functions.Function1
import android.content.Context

private class ActionDispatcherPending(val kind: Int, val target: Any?) {
    fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            0 -> {
                val handler = target as SizeChangeHandler
                val modifier = p1 as Modifier
                val composer = p2 as ComposerImpl
                composer.startReplaceGroup(1980580247)
                val density = composer.consume(CompositionLocals.LOCAL_DENSITY) as Density
                // Each rememberedValue call reads the next slot, so size state, reset callback and
                // size callback must stay in this order on every composition.
                var sizeState = composer.rememberedValue()
                val empty: EmptyValue = Composers.EMPTY
                // EMPTY only appears on the first composition; the size starts at PackedSize(0L)
                // and the same state object is reused afterwards.
                if (sizeState === empty) {
                    sizeState = SnapshotStates.mutableStateOf(PackedSize(0L))
                    composer.updateRememberedValue(sizeState)
                }
                val size = sizeState as MutableValue
                val handlerChanged = composer.changedInstance(handler)
                var onReset = composer.rememberedValue()
                // Rebuilt when the handler instance changes so the callback never keeps an earlier
                // handler.
                if (handlerChanged || onReset === empty) {
                    onReset = SizeStateCallback(1, handler, size)
                    composer.updateRememberedValue(onReset)
                }
                val resetCallback = onReset as Function0<*>
                val densityChanged = composer.changed(density)
                var onSizeChanged = composer.rememberedValue()
                // The size callback captures density, so it is rebuilt whenever density changes.
                if (densityChanged || onSizeChanged === empty) {
                    onSizeChanged = DensitySizeCallback(density, size, 0)
                    composer.updateRememberedValue(onSizeChanged)
                }
                val sizeCallback = onSizeChanged as Function1<*, *>
                val result = Modifiers.chain(modifier, SizeModifierElement(0, resetCallback, sizeCallback))
                // Closes the group opened by startReplaceGroup; no path may return before it.
                composer.end(false)
                result
            }
            19 -> {
                val owner = target as ConflictOwner
                // The owner field is cleared before release runs, so anything reading it during
                // release sees null.
                ConflictOwner.ownerUpdater.set(owner, null)
                owner.release(null)
                Unit
            }
            21 -> {
                // p1 and p3 are ignored; only the position of the UpEvent in p2 reaches the
                // callback.
                val callback = target as Function1<Any?, Any?>
                val change = p2 as UpEvent
                callback.invoke(PackedOffset(change.position))
                Unit
            }
            23 -> {
                val page = target as PlayerPage
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                val mask = changed and 1
                // For changed = 16, changed and 0x11 is 16, so the second argument is false; for
                // changed = 17 it is 17, so it is true.
                val execute = composer.shouldExecute(mask, (changed and 0x11) != 16)
                if (execute) {
                    val string = StringResources.get(composer, R.string.tts_cloud_source_unavailable)
                    val color = page.textColor
                    val fontSize = TextUnits.sp(14)
                    TextComposables.text(
                        string,
                        Paddings.padding(ModifierRoot.EMPTY, 0.0f, 16, 1),
                        color,
                        fontSize,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        3120,
                        0,
                        131056,
                    )
                } else {
                    // When the body is not executed, the composer must still skip past its group
                    // to stay aligned.
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // Kinds 2 to 15 forward target and the three arguments unchanged, so each cast must
            // match the called function's parameter types.
            2 -> PaymentMethodScreenKt.c(target as PaymentMethodState, p1 as VisibilityScope, p2 as Composer, p3 as Int)
            3 -> WalletScreenKt.t(target as Context, p1 as RowContentScope, p2 as Composer, p3 as Int)
            4 -> WalletScreenKt.w(target as WalletUiState, p1 as VisibilityScope, p2 as Composer, p3 as Int)
            5 -> WalletScreenKt.q(target as ResolvableString, p1 as VisibilityScope, p2 as Composer, p3 as Int)
            6 -> DefaultEmbeddedWalletsHelper.b(target as PaymentMethodMetadata, p1 as Boolean, p2 as String, p3 as LinkAccount)
            7 -> USBankAccountFormViewModel.j(target as USBankAccountFormViewModel, p1 as BankFormScreenState, p2 as PaymentMethod.BillingDetails, p3 as Boolean)
            8 -> CurrencySelectorToggleKt.d(target as FlagContent.Image, p1 as String, p2 as Composer, p3 as Int)
            9 -> DefaultVerticalModeFormInteractor.a(target as DefaultVerticalModeFormInteractor, p1 as Boolean, p2 as PaymentMethodIncentive, p3 as Boolean)
            10 -> PaymentMethodEmbeddedLayoutUIKt.x(target as PaymentSheet.Appearance.Embedded, p1 as RowContentScope, p2 as Composer, p3 as Int)
            11 -> PaymentMethodRowButtonKt.r(target as PaymentSheet.Appearance.Embedded.RowStyle.FlatWithDisclosure, p1 as RowContentScope, p2 as Composer, p3 as Int)
            12 -> SavedPaymentMethodRowButtonKt.a(target as DisplayableSavedPaymentMethod, p1 as RowContentScope, p2 as Composer, p3 as Int)
            13 -> SimpleDialogElementUIKt.a(target as String, p1 as RowContentScope, p2 as Composer, p3 as Int)
            14 -> StripeBottomSheetLayoutKt.b(target as Function2<*, *, *>, p1 as ColumnContentScope, p2 as Composer, p3 as Int)
            15 -> HtmlKt.k(target as EmbeddableImage.Bitmap, p1 as String, p2 as Composer, p3 as Int)
            else -> null
        }
    }
}

/** More kinds of app.callbacks.ActionDispatcher that nothing in the app builds (H90; only kinds 1, 17 and 24 are built, by
 * PermissionUtil, NotesRecycleFragment and SearchActivity), moved out unchanged: they need classes that exist nowhere
 * (DownloadProgressStore, sync.PendingLinkHolder, ShelfSearchActivity, SdkManager, ShelfQueryListeners, NoteDetailHolder,
 * NoteDialogTask, BackgroundJob, nav.ActivityLauncher, NotificationTask, coroutines.Coroutines). The last block was the
 * else branch (NotificationCenterActivity). */
private class ActionDispatcherPending2(val kind: Int, val target: Any?) {
    fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            16 -> {
                val owner = target as DownloadTask
                val processId = p1 as Int
                val taskTag = p2 as Long
                val totalSize = p3 as Long
                // The record's fileId is stored together with the three arguments before the
                // status changes to DOWNLOADING.
                DownloadProgressStore.instance.update(processId, taskTag, totalSize, owner.record.fileId)
                owner.updateStatus(DownloadStatus.DOWNLOADING)
                Unit
            }
            20 -> {
                val owner = target as PendingLinkHolder
                owner.release()
                Unit
            }
            22 -> {
                val owner = target as ShelfSearchActivity
                val dialog = p1 as Dialog
                val views = p2 as View
                val action = p3 as Int
                if (action == 2) {
                    val history = SdkManager.database().shelfSearchHistory.source.current()
                    // With no current history, the delete is skipped, but the list still reloads
                    // and the toast still shows.
                    if (history != null) {
                        val queries = history.queries
                        queries.driver.execute(1037855553, "DELETE FROM ShelfSearchHistory", null)
                        // Listeners are notified under the same identifier used for the delete so
                        // that queries watching this table refresh.
                        queries.notifyQueries(1037855553, ShelfQueryListeners(queries, 5))
                    }
                    owner.reloadHistory()
                    ToastUtils.showShortToast(R.string.has_clear_search_data)
                }
                Unit
            }
            26 -> {
                val page = target as NoteDetailHolder
                val dialog = p1 as Dialog
                val action = p3 as Int
                val confirmed = action == 2
                if (confirmed) {
                    val api = SdkManager.noteApi()
                    // A note without an id throws here, before anything is deleted.
                    val noteId = page.note().id!!
                    api.deleteNote(noteId)
                    val listener = page.listener
                    val note = page.note()
                    // The listener's host must be a BookNoteDetailActivity, or this cast throws
                    // after the note has already been deleted through the API.
                    val activity = listener.host as BookNoteDetailActivity
                    val adapter: BookNoteAdapter = activity.noteAdapter()
                    // The selection is cleared before the note is removed, so no stale position
                    // points past the shortened list.
                    adapter.selectedPosition = -1
                    adapter.removeNote(note)
                    adapter.notifyDataSetChanged()
                    activity.refreshView()
                    Coroutines.launch(
                        Coroutines.newScope(),
                        AppDispatchers.background,
                        null,
                        BackgroundJob(2, 7, null),
                        2,
                    )
                }
                Unit
            }
            27 -> {
                val page = target as NoteDetailDialog
                val dialog = p1 as Dialog
                val action = p3 as Int
                val confirmed = action == 2
                if (confirmed) {
                    val api = SdkManager.noteApi()
                    val noteId = page.note().id!!
                    api.deleteNote(noteId)
                    // With no listener, nothing is notified, but the background task still starts.
                    page.listener?.notifyChanged()
                    Coroutines.launch(
                        Coroutines.newScope(),
                        AppDispatchers.background,
                        null,
                        NoteDialogTask(page, null, 3),
                        2,
                    )
                }
                Unit
            }
            28 -> {
                val page = target as ShowDeviceDisableDialogActivity
                val dialog = p1 as Dialog
                val action = p3 as Int
                // This dialog confirms with action 3, unlike the others, which use 2.
                if (action == 3) {
                    // The store tab is requested before this screen closes itself.
                    ActivityLauncher.showTab(page, HomeTab.STORE)
                    page.onBackPressed()
                }
                Unit
            }
            else -> {
                val page = target as NotificationCenterActivity
                val dialog = p1 as Dialog
                val action = p3 as Int
                if (action == 2) {
                    // lifecycleScope cancels the task when the activity is destroyed.
                    Coroutines.launch(
                        page.lifecycleScope,
                        AppDispatchers.background,
                        null,
                        NotificationTask(page, null, 2),
                        2,
                    )
                }
                Unit
            }
        }
    }
}
