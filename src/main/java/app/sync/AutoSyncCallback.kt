package app.sync

import app.event.SyncShelfFinishEvent
import org.greenrobot.eventbus.EventBus

/**
 * The after-sync refresh that AutoSyncTrigger runs on ENTER_FOREGROUND when the foreground sync
 * service is not holding the sync (BookStoreHelper.syncOnTrigger). Kind 0 tells the screens that
 * show synced data to reload it from the database.
 */
class AutoSyncCallback(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> EventBus.getDefault().post(SyncShelfFinishEvent())
        else -> throw IllegalArgumentException("AutoSyncCallback kind $kind")
    }
}
