/*
 * Packs a receiver and an integer kind into a no-argument function; invoke casts the receiver to
 * the type that kind expects and reads one value, calls one member or runs a fixed sequence. Kinds
 * 23 to 25 share a post-login sequence, and kind 28 builds a BoundSession. Any kind above 28 or
 * below 0 calls TtsSingleton.current. Several kinds map to identical branches, and nothing checks
 * the receiver's type until invoke runs.
 */
package com.pelnetec.talnenia.ui.reader.readium

import account.AccountManager
import app.alipay.PurchaseSnapshot
import app.store.list.ShelfArchiveViewHolder
import bus.EventDispatcher
import com.pelnetec.talnenia.ui.account.LoginActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import core.Services
import entry.BoundSession
import app.account.LoginEntryViewModel
import entry.ReaderReceiverHolder
import app.event.LoginEvent
import app.event.PurchaseEvent
import refresh.DataRefresher
import app.sync3.SessionManager
import app.shelf.ShelfItemViewHolder
import app.sync.SyncLauncher
import tts.TtsSingleton
import tts2.TtsSettings

/**
 * Bound no-argument callbacks on a receiver, selected by [kind].
 */
class ReadiumReceiverAdapter(
    private val kind: Int,
    private val receiver: Any,
) : () -> Any? {
    /**
     * A kind paired with a receiver of the wrong type fails with ClassCastException only when
     * invoked, not at construction.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (receiver as TtsSettings).getSpeed()
        1 -> (receiver as TtsSingleton).current()
        2 -> (receiver as TtsSettings).getSpeed()
        3 -> (receiver as TtsSingleton).current()
        4 -> (receiver as ThemeHolder).content
        5 -> (receiver as ThemeHolder).profile
            ?: error("画像必须先于正文喂流准备完成")
        6 -> (receiver as ThemeHolder).theme.isDark
        7 -> ReaderThemeColors.selectionColors((receiver as ThemeHolder).theme)
        8 -> (receiver as TtsSingleton).current()
        9 -> (receiver as TtsSingleton).current()
        10 -> (receiver as TtsSettings).getSpeed()
        11 -> (receiver as SessionManager).host.current()
        12 -> {
            (receiver as ShelfItemViewHolder).showDefaultFolderCover()
            // Side-effect branches end in Unit so invoke still returns a value.
            Unit
        }
        13 -> {
            (receiver as ShelfArchiveViewHolder).showPlaceholderCover()
            Unit
        }
        14 -> (receiver as TtsSettings).getSpeed()
        15 -> (receiver as PurchaseEvent).purchase.build()
        16 -> (receiver as PurchaseEvent).purchase.build()
        17 -> (receiver as PurchaseEvent).purchase.build()
        18 -> OrderConfirmActivity.buildCheckoutState(receiver as OrderConfirmActivity)
        19 -> OrderConfirmActivity.buildCheckoutState(receiver as OrderConfirmActivity)
        20 -> OrderConfirmActivity.buildCheckoutState(receiver as OrderConfirmActivity)
        21 -> {
            (receiver as PurchaseSnapshot).ensureCurrent()
            Unit
        }
        22 -> (receiver as PurchaseEvent).purchase.build()
        23 -> {
            val activity = receiver as LoginActivity
            // Post-login order: record the user id, post LoginEvent, reload data, report success
            // to any active SSO callback, start sync with false, then finish the activity.
            Services.analytics().setProperty("LoginUserId", AccountManager.current().user.userId())
            EventDispatcher.getDefault().post(LoginEvent())
            DataRefresher.reloadAll()
            SSOLoginActivity.activeCallback?.onResult(true)
            SyncLauncher.start(activity, false)
            activity.finish()
            Unit
        }
        24 -> {
            // This variant runs on SSOLoginActivity itself, and its loggedIn flag is set before
            // LoginEvent is posted.
            val activity = receiver as SSOLoginActivity
            Services.analytics().setProperty("LoginUserId", AccountManager.current().user.userId())
            // Unlike kinds 23 and 25, this branch sets the success flag and does not call
            // activeCallback.
            activity.loggedIn = true
            EventDispatcher.getDefault().post(LoginEvent())
            DataRefresher.reloadAll()
            SyncLauncher.start(activity, false)
            activity.finish()
            Unit
        }
        25 -> {
            val activity = receiver as LoginEntryActivity
            Services.analytics().setProperty("LoginUserId", AccountManager.current().user.userId())
            EventDispatcher.getDefault().post(LoginEvent())
            DataRefresher.reloadAll()
            SSOLoginActivity.activeCallback?.onResult(true)
            SyncLauncher.start(activity, false)
            activity.finish()
            Unit
        }
        26 -> {
            (receiver as LoginEntryActivity).refreshContent()
            Unit
        }
        27 -> {
            val vm = receiver as LoginEntryViewModel
            // Toggle managing mode only when idle and there are history cards
            if (!vm.getUiState().isLoading && vm.getUiState().historyCards.isNotEmpty()) {
                // copy keeps every other field of the state and flips only isManaging.
                vm.setUiState(vm.getUiState().copy(isManaging = !vm.getUiState().isManaging))
            }
            Unit
        }
        28 -> {
            val holder = receiver as ReaderReceiverHolder
            // The provider's result must be a SessionManager, or the cast throws.
            val session = holder.sessionProvider.invoke() as SessionManager
            // The session version is captured at invoke time, alongside the session and the
            // holder.
            BoundSession(session.getSessionVersion(), session, holder)
        }
        else -> (receiver as TtsSingleton).current()
    }
}
