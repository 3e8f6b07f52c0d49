/*
 * Runs one of several small deferred actions, chosen by the integer kind, on three untyped slots
 * that each branch casts to the types it expects. Kind 1 completes a pending script request. Kind
 * 2 marks a release and unregisters a listener. Kinds 14, 15 and 18 open a trial or add a product
 * to, or remove it from, the shelf. Kind 28 stores a wallet balance as JSON. Kind 15 builds a kind
 * 18 instance as the confirm action of its removal dialog, so both work on the same controller,
 * product and result callback, and any unhandled kind throws IllegalStateException.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.vault.UserScope as Account
import android.content.Context
import android.os.SystemClock
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import app.trial.RemoveFromShelfDialog as ConfirmDialog
import app.trial.RemoveFromShelfDialogConfig as ConfirmDialogText
import app.dispatchers.AppDispatchers
import app.tts4.SdkInitializer
import app.image.SdkConfig as RepositoryGraph
import dialogs.DialogHelper
import java.lang.ref.WeakReference
import app.api.ApiHolder as JsonProvider
import kotlin.jvm.internal.Ref
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import app.util.NetworkUtils as NetworkState
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as ProductDetail
import app.sync3.ShelfSyncClient as WalletSync
import ui.toast.ToastUtils as Toasts
import app.store.ShelfStatus as ShelfState
import app.store.ButtonVisibilityState as TrialAvailability
import app.store.PackageShelfAdder as TrialShelfController
import trial.TrialShelfTask
import kotlinx.coroutines.launch
import app.order.entity.WalletBalanceEntity as WalletBalance

/**
 * The slots are positional, so a value of the wrong type in a slot makes the cast in invoke throw
 * ClassCastException.
 */
class SwitchTask(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Function0<Any?> {

    /**
     * Every handled branch returns Unit; the Any? return type only satisfies Function0.
     */
    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                val registry = first as ScriptEvaluator
                val requestId = second as String
                val result = third as String
                // Removing the entry makes completion one-shot, so a second call with the same
                // requestId finds nothing and does nothing.
                val deferred = registry.pendingRequests.remove(requestId)
                if (deferred != null) {
                    // The literal text "null" is mapped to a real null, so a result of "null"
                    // completes with null while "42" completes with "42".
                    val value: Any? = if (result != "null") result else null
                    deferred.complete(value as String?)
                }
                return Unit
            }
            2 -> {
                val released = first as Ref.BooleanRef
                val listeners = second as MutableList<Any?>
                val onReleasedRef = third as Ref.ObjectRef<*>
                // The flag is set before the listener lookup, so it stays set even when the next
                // step throws.
                released.element = true
                // The ObjectRef acts as a lateinit; if it was never assigned, this throws with the
                // same message Kotlin uses for an unset lateinit.
                val onReleased = onReleasedRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property onReleased has not been initialized")
                listeners.remove(onReleased as Function0<*>)
                return Unit
            }
            14 -> {
                val availability = first as TrialAvailability
                val activity = second as BookDetailActivity
                val item = third as ProductDetail
                // Only DISABLED_NOT_SUPPORTED shows the toast; every other availability opens the
                // trial.
                if (availability == TrialAvailability.DISABLED_NOT_SUPPORTED) {
                    Toasts.show(R.string.trial_not_supported_toast)
                } else {
                    activity.openTrial(item)
                }
                return Unit
            }
            15 -> {
                val activity = first as BookDetailActivity
                val item = second as ProductDetail
                val shelfState = third as ShelfState
                val controller = activity.shelfStateStore.value as TrialShelfController
                // The callback holds the activity weakly, so the background shelf request does not
                // keep the activity alive.
                val reference = WeakReference(activity)
                val onResult = ReaderCallback2(21, reference, item)
                val host = controller.host
                val productId = item.productId
                // This is recorded before any check, so the controller holds this product even
                // when nothing is started.
                controller.currentProductId = productId
                val store = controller.store
                // Nothing happens when a session for this product is already open or when the
                // shelf state is HIDDEN.
                if (store.getSession(productId) == null && shelfState != ShelfState.HIDDEN) {
                    if (!NetworkState.isConnected()) {
                        val context: Context? = host.activity
                        if (context != null) {
                            val message = context.getString(R.string.no_network_connect)
                            val builder = com.bumptech.glide.d_2.createDefaultOptions(context)
                            builder.title = "提示"
                            builder.message = message
                            // Because the dialog is not cancelable, only the confirm button, which
                            // dismisses the handle, closes it.
                            builder.cancelable = false
                            val handle = DialogHelper.create(builder)
                            builder.onConfirm = { handle.dismiss() }
                            DialogHelper.show(builder)
                        }
                    } else {
                        val inShelf = ShelfState.IN_SHELF
                        // IN_SHELF asks for confirmation before removing; any other state goes on
                        // to the login check and the add request.
                        if (shelfState == inShelf) {
                            // The confirm action is this class again with kind 18, which checks
                            // the session a second time when the user confirms.
                            val onConfirm = SwitchTask(controller, item, onResult, 18)
                            val onCancel: () -> Unit = {}
                            val hostActivity = host.activity
                            if (hostActivity != null) {
                                ConfirmDialog(
                                    hostActivity, onConfirm as () -> Unit, onCancel,
                                    ConfirmDialogText(
                                        R.string.trial_remove_from_purchased_shelf_title,
                                        R.string.trial_remove_from_purchased_shelf_confirm,
                                        R.string.trial_remove_from_purchased_shelf_subtitle,
                                        false
                                    )
                                ).show()
                            }
                        } else {
                            // A logged-out user is sent to login instead, and the action has to be
                            // triggered again afterwards.
                            if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
                                val hostActivity = host.activity
                                if (hostActivity != null) {
                                    SSOLoginActivity.startLogin(hostActivity)
                                }
                            } else {
                                // The start time is taken before the request opens and handed to
                                // the task.
                                val startedAt = SystemClock.elapsedRealtime()
                                val tags = with(controller) { item.collectResourceIds() }
                                // A non-empty subProductList marks the item as "package";
                                // otherwise it is "book".
                                val itemType = if (!item.subProductList.isEmpty()) "package" else "book"
                                // IN_SHELF is passed here while kind 18 passes NOT_IN_SHELF, and
                                // the last TrialShelfTask argument is 0 here and 1 there, which
                                // keeps the two paths apart.
                                val request = store.openSession(productId, inShelf, onResult)
                                store.bookshelfClient.launch(
                                    AppDispatchers.io,
                                    block = TrialShelfTask(request, controller, item, tags, itemType, startedAt, null, 0)
                                )
                            }
                        }
                    }
                }
                return Unit
            }
            18 -> {
                val controller = first as TrialShelfController
                val item = second as ProductDetail
                val onResult = third as ReaderCallback2
                val store = controller.store
                val productId = item.productId
                // The check is repeated because time passes between showing the dialog and
                // confirming; a session opened in between makes this a no-op.
                if (store.getSession(productId) == null) {
                    val startedAt = SystemClock.elapsedRealtime()
                    val tags = with(controller) { item.collectResourceIds() }
                    val itemType = if (!item.subProductList.isEmpty()) "package" else "book"
                    val request = store.openSession(productId, ShelfState.NOT_IN_SHELF, onResult)
                    store.bookshelfClient.launch(
                        AppDispatchers.io,
                        block = TrialShelfTask(request, controller, item, tags, itemType, startedAt, null, 1)
                    )
                }
                return Unit
            }
            28 -> {
                val walletSync = first as WalletSync
                val owner = second as Account
                val balance = third as WalletBalance
                val walletCache = (walletSync.source as RepositoryGraph).userSettings
                val ownerUserId = owner.userId
                val storage = walletCache.first as PublicationProfileStore
                // The key depends on the user, so userId 7 gives "wallet_balance_7" and balances
                // of different accounts do not overwrite each other.
                val key = "wallet_balance_" + ownerUserId
                val json = JsonProvider.json
                // The balance is encoded with its own serializer through the shared json instance
                // and stored as a string under that key.
                storage.setString(key, json.encodeToString(WalletBalance.serializer() as kotlinx.serialization.KSerializer<Any?>, balance))
                return Unit
            }
            // The other kinds' bodies are in SwitchTaskPending.
            else -> throw IllegalStateException("SwitchTask kind $kind")
        }
    }
}
