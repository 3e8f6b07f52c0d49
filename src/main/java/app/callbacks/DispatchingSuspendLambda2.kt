/*
 * Runs one of many unrelated suspend bodies, picked by an integer case number. Each body casts the
 * captured object to the type it needs and returns that body's result, or Unit when it runs only
 * for its effect. Several cases get repositories from ServiceLocator.current() and send network
 * calls through executeRequest, with a request coroutine and a fetcher built on the same client.
 * Others move work onto Dispatchers.Default or Dispatchers.IO through withContext. The instance
 * holds no state beyond the captured object and the case number, so invoking it again repeats the
 * same body.
 */
package app.callbacks

import android.content.Intent
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import app.network2.ApiCallCoroutine2
import app.network2.ApiRequestCoroutine2
import app.network2.RemoteFetcher
import app.network2.ResponseFetcher
import auth.AccountViewModel
import auth.AuthNavigator
import cache.CacheIndex
import catalog.BookQuery
import catalog.CatalogSyncer
import catalog.RefreshAction
import core.ApiClient
import data.ClientScope
import data.ShelfLookupTask
import di.ServiceLocator
import holders.ValueHolder
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.executeRequest
import notes.NoteRef
import org.readium.r2.shared.publication.services.PositionsService
import outcome.ErrorOutcome
import outcome.Outcome
import outcome.ValueOutcome
import prefs.PreferencesMigration
import prefs.deletePreferencesFile
import providers.ClientProvider
import repository.Repository
import search.SearchQuery
import services.ServiceHost
import session.accountManager
import shelf.ShelfEntry
import storage.StorageCleaner
import tasks.PendingAction

/**
 * Suspend task whose body is chosen by [caseIndex]; [captured] is the object that body works on.
 */
class DispatchingSuspendLambda2(
    val captured: Any?,
    val caseIndex: Int,
) : suspend () -> Any? {

    /**
     * Wraps a suspend function that returns an Outcome under case 1, which turns a String success
     * value into UTF-8 bytes.
     */
    constructor(function: suspend () -> Outcome) : this(function, 1)

    /**
     * Any case number outside 0 to 22 falls to the else branch, which treats the captured object
     * as a CacheIndex; a captured object of the wrong type for its case fails at the cast.
     */
    override suspend fun invoke(): Any? = when (caseIndex) {
        0 -> { val session = captured as SelectionSession
            session.prepare()
            // pendingSelection gives null when there is nothing to apply, and in that case the
            // session is still marked finished below.
            val selection = SelectionSession.pendingSelection(session)
            if (selection != null) {
                val (text, range) = selection
                val handler = session.handler
                if (handler != null) {
                    val selectionHandler = handler as DefaultSelectionHandler
                    // Nothing to apply for empty text or a collapsed range
                    if (!(text.isEmpty() || range.isCollapsed)) {
                        // The update runs in the handler's own coroutine context, and this body
                        // waits for it to complete before marking the session finished.
                        withContext(
                            selectionHandler.context,
                            SelectionTaskRunner(
                                selectionHandler,
                                SelectionUpdateTask(range, selectionHandler, text, null),
                                null,
                            ),
                        )
                    }
                }
            }
            // Set on every path through this case, whether or not a selection was applied.
            session.finished = true
            Unit
        }
        // Example: ValueOutcome("ab") becomes a ValueOutcome holding the two bytes 0x61 0x62, and
        // an error is rewrapped unchanged. A success value that is not a String fails the cast.
        1 -> { val result = (captured as suspend () -> Outcome)()
            when (result) {
                is ValueOutcome -> ValueOutcome((result.value as String).toByteArray(Charsets.UTF_8))
                is ErrorOutcome -> ErrorOutcome(result.error)
            }
        }
        // A client with no session check gives false rather than throwing; otherwise the check's
        // own result is returned as a Boolean.
        2 -> { val check = ((captured as ClientProvider).clientFactory() as ApiClient).sessionCheck
            if (check == null) false else check() as Boolean
        }
        3 -> { val activity = captured as ReadiumReaderActivity
                // consumePending yields at most one pending endpoint and position. join makes this
                // body wait for the drag job, and when there is no pending drag or no job, there
                // is nothing to wait on.
                activity.selectionDragState.consumePending()?.let { (endpoint, position) ->
                    activity.applyDragSelection(endpoint, position)?.join()
                }
                Unit
            }
        // runCatching discards any failure from fetchConfig, so this body always ends with Unit.
        4 -> { runCatching {
                    ServiceLocator.current().syncRepository.fetchConfig()
                }
                Unit
            }
        5 -> { (captured as PendingAction).action()
                Unit }
        // Same check as case 2, but it reaches the client through the repository's primary holder
        // and its ClientScope instead of through a ClientProvider.
        6 -> { val check = (((captured as Repository).primary as ValueHolder).value as ClientScope).client.sessionCheck
                if (check == null) false else check() as Boolean
            }
        7 -> { val activity = captured as BookDetailActivity
                // Returns the repository's result for the activity's current book id as it is.
                ServiceLocator.current().bookRepository.bookDetail(activity.bookId)
            }
        8 -> { val query = captured as BookQuery
                val collectionId = query.collectionId
                // -1 marks a query with no collection; in that case the catalog listing filtered
                // by categories, authors, publishers and page is loaded instead.
                if (collectionId != -1L) {
                    val repository = ServiceLocator.current().catalogRepository
                    (repository.primary as ApiClient).ensureInitialized()
                    val remote = repository.secondary as android.support.v4.media.session.r
                    val client = remote.b as ApiClient
                    // The request coroutine carries the collection id, and the fetcher shares the
                    // client that executeRequest receives.
                    executeRequest(
                        client,
                        ApiRequestCoroutine2(3, collectionId, remote, null),
                        RemoteFetcher(client, null, 27),
                    )
                } else {
                    ServiceLocator.current().catalogRepository.loadBooks(
                        query.categoryIds,
                        query.authorIds,
                        query.publisherIds,
                        query.page,
                    )
                } }
        9 -> { (captured as CatalogSyncer).sync()
                Unit
            }
        10 -> { (captured as io.ktor.utils.io.jvm.javaio.b_2).a()
                Unit }
        11 -> { val shelfRepository = ServiceLocator.current().shelfRepository
                // The lookup for the entry's book id runs on Dispatchers.Default, and its result
                // becomes this body's result.
                withContext(
                    Dispatchers.Default,
                    ShelfLookupTask(
                        shelfRepository,
                        (captured as ShelfEntry).bookId,
                        null,
                        0,
                    ),
                ) }
        12 -> { val activity = captured as SetPasswordActivity
                AuthNavigator.finishAuth(activity, Intent(), false) }
        // The account store task runs on Dispatchers.Default, and its result is returned.
        13 -> { withContext(
                    Dispatchers.Default,
                    BackgroundTask(
                        (captured as AccountViewModel).accountStore,
                        null,
                        25,
                    ),
                ) }
        14 -> { val activity = captured as LoginEntryActivity
                accountManager.handleEntry(activity) }
        // The cleaning task runs on Dispatchers.IO, and its result is returned.
        15 -> { withContext(
                    Dispatchers.IO,
                    BackgroundTask(
                        captured as StorageCleaner,
                        null,
                        20,
                    ),
                ) }
        16 -> { val ids = captured as ArrayList<Long>
                ServiceLocator.current().catalogRepository.loadBooks(ids) }
        // When the host has no positions service, or the call gives null, an empty list is
        // returned instead of null.
        17 -> { ((captured as ServiceHost).service(PositionsService::class)?.p0()) ?: emptyList() }
        18 -> { val bookRepository = ServiceLocator.current().bookRepository
                // The keyword is cast to String, so a null keyword fails here before any request
                // is made.
                val keyword = (captured as SearchQuery).keyword as String
                val remote = bookRepository.remoteSource as android.support.v4.media.session.r
                val client = remote.b as ApiClient
                executeRequest(
                    client,
                    ApiCallCoroutine2(null, remote, keyword, 14),
                    ResponseFetcher(client, null, 24),
                ) }
        // Follows the same order as the collection path of case 8: initialize the primary client,
        // then send the note request through the secondary source's client.
        19 -> { val repository = ServiceLocator.current().catalogRepository
                val noteId = (captured as NoteRef).noteId
                (repository.primary as ApiClient).ensureInitialized()
                val remote = repository.secondary as android.support.v4.media.session.r
                val client = remote.b as ApiClient
                executeRequest(
                    client,
                    ApiCallCoroutine2(null, remote, noteId, 9),
                    RemoteFetcher(client, null, 29),
                ) }
        20 -> { val activity = captured as RegisterEntryActivity
                accountManager.handleEntry(activity) }
        21 -> { val migration = captured as PreferencesMigration
                // A single editor gathers every removal below so that they are all committed
                // together.
                val edit = migration.sharedPrefs.value.edit()
                val keySet = migration.keySet
                    // A null key set means every key counts as migrated, so the whole store is
                    // cleared.
                    if (keySet == null) {
                        edit.clear()
                    } else {
                        for (str in keySet) {
                            edit.remove(str)
                        }
                    }

                    // commit writes synchronously and reports failure as false; that failure is
                    // raised as an IOException so the migration does not go on as if the keys were
                    // gone.
                    if (!edit.commit()) {
                        throw IOException("Unable to delete migrated keys from SharedPreferences.")
                    }
                    // The file is deleted only when no entries remain and both the context and the
                    // name are known; otherwise it stays.
                    if (migration.sharedPrefs.value.all.isEmpty()) {
                        val context = migration.context
                        if (context != null) {
                            val str2 = migration.name
                            if (str2 != null) {
                                deletePreferencesFile(context, str2)
                            }
                        }
                    }
                    // After a successful commit the set is emptied, so running this body again
                    // removes nothing.
                    keySet?.clear()
                    Unit
            }
        22 -> { val refresh = captured as RefreshAction
                refresh() }
        else -> { val cacheIndex = captured as CacheIndex
            // The cache index task runs on Dispatchers.IO, and its result is returned.
            withContext(
                    Dispatchers.IO,
                    BackgroundTask(cacheIndex, null, 28),
                ) }
    }
}
