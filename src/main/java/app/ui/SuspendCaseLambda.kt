/*
 * Runs one of two suspend jobs picked by an integer index: a full sync pass or a login submission.
 * The secondary constructor builds the sync job from a user session. The sync job refreshes server
 * data unless controlled mode is active, then collects results from app-data sync, a cloud fetch
 * when signed in, and server state. It reports progress to the session after each stage, then
 * posts bus events for the result types it recognizes.
 */
package app.ui

import app.logging.EventLogger as AppLog
import bus.AppEventBus
import cloud.CloudSync
import app.sync.SyncTrigger
import com.pelnetec.talnenia.ui.reader.readium.BackgroundTaskLambda
import config.ApiConfig
import core.Sdk
import app.dispatchers.AppDispatchers
import entities.LoginMethod
import entities.SyncDataType
import entities.SyncResult
import app.event.StoreCategoryFinishEvent as BookCategorySyncedEvent
import events.BookmarkSyncedEvent
import events.NoteSyncedEvent
import app.event.NotificationFinishEvent as NotificationMessagesSyncedEvent
import events.PurchasedDataSyncedEvent
import events.SyncFinishedEvent
import app.event.WidgetContainerFinishEvent as WidgetContainerSyncedEvent
import app.event.WidgetDetailFinishEvent as WidgetDetailSyncedEvent
import kotlinx.coroutines.withContext
import login.LoginFlow
import managers.AppDataSyncLambda
import managers.SyncAction
import session.UserSession
import shared.SyncState
import shelf.ShelfArchiveChangedEvent
import shelf.ShelfBookChangedEvent

/**
 * Suspend block shared by several background tasks; [caseIndex] selects the task,
 * which works on the three captured values.
 */
class SuspendCaseLambda(
    private val caseIndex: Int,
    private val capturedC: Any?,
    private val capturedD: Any?,
    private val capturedE: Any?,
) : suspend () -> Any? {

    /**
     * Puts the session in capturedE, the only captured value the sync job reads, and selects case
     * 4. The other two slots stay null.
     */
    constructor(session: UserSession) : this(4, null, null, session)

    /**
     * Dispatch by caseIndex; only cases 4 and 11 run here, and any other index throws. Each branch casts the
     * captured values, so an index paired with the
     * wrong constructor arguments throws ClassCastException.
     */
    override suspend fun invoke(): Any? = when (caseIndex) {
        4 -> runSyncAll()
        11 -> runSsoLogin()
        else -> throw IllegalArgumentException("SuspendCaseLambda case $caseIndex")
    }

    /**
     * Stages run one after another, and each suspends until it finishes, so events are posted only
     * after every result is collected.
     */
    private suspend fun runSyncAll(): Any? {
        val userSession = capturedE as UserSession
        val beCashier = Sdk.current().apiServerBl
        // In controlled mode this step only writes a log line. Otherwise the task runs on the IO
        // dispatcher and this coroutine waits for it to finish.
        if ((beCashier.config as ApiConfig).controlledMode.isActive()) {
            AppLog.info("\u53d7\u63a7\u6a21\u5f0f\u8df3\u8fc7\u5f15\u5bfc\u670d\u52a1\u5668\u540c\u6b65", "APIServerBl")
        } else {
            withContext(AppDispatchers.io, BackgroundTaskLambda(beCashier, null, 8))
        }
        userSession.notifySyncProgress()
        val results = ArrayList<SyncResult>()
        val sync = Sdk.current().syncBl
        // The versions are read once, and the same value goes to both runSync and its callback, so
        // both work from one snapshot.
        val since = SyncState.currentVersions()
        results.addAll(sync.runSync(SyncAction.SYNC_APP_DATA, since, AppDataSyncLambda(sync, since, null)) as Collection<SyncResult>)
        userSession.notifySyncProgress()
        if (Sdk.current().userModule.state.isSignedIn()) {
            // A null fetch adds no results, but progress is still reported.
            val fetched = CloudSync.engine.fetch(SyncTrigger.SYNC_SERVICE) as List<SyncResult>?
            results.addAll(fetched ?: emptyList())
            userSession.notifySyncProgress()
        }
        // The server state is always appended last. If it is not a SyncResult, the cast throws
        // before any event is posted.
        results.add(SyncState.fetchServerState() as SyncResult)
        userSession.notifySyncProgress()
        // A type that appears more than once posts its event once per occurrence. Unlisted types
        // post nothing.
        results.forEach { result ->
            when (result.type) {
                SyncDataType.ShelfBook -> AppEventBus.getDefault().post(ShelfBookChangedEvent(11))
                SyncDataType.ShelfArchive -> AppEventBus.getDefault().post(ShelfArchiveChangedEvent(11))
                SyncDataType.PurchasedData -> AppEventBus.getDefault().post(PurchasedDataSyncedEvent())
                SyncDataType.WidgetContainer -> AppEventBus.getDefault().post(WidgetContainerSyncedEvent())
                SyncDataType.WidgetDetail -> AppEventBus.getDefault().post(WidgetDetailSyncedEvent())
                SyncDataType.BookCategory -> AppEventBus.getDefault().post(BookCategorySyncedEvent())
                SyncDataType.Bookmark -> AppEventBus.getDefault().post(BookmarkSyncedEvent())
                SyncDataType.Note -> AppEventBus.getDefault().post(NoteSyncedEvent())
                SyncDataType.NotificationMessages -> AppEventBus.getDefault().post(NotificationMessagesSyncedEvent())
                else -> Unit
            }
        }
        // Always posted after the per-type events, even when no result matched a type.
        AppEventBus.getDefault().post(SyncFinishedEvent(false))
        return Unit
    }

    /**
     * Returns whatever submit returns, unchanged.
     */
    private suspend fun runSsoLogin(): Any? {
        return (capturedC as LoginFlow).submit(capturedD as LoginMethod, capturedE as String)
    }
}
