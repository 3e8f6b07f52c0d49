/*
 * Runs one startup or sync step, chosen by the stage fixed at construction, and is typed as a
 * suspend function of a coroutine scope so it can be launched directly. invoke calls run with its
 * default value. Each stage ends in Unit through let {}, except stage 4, which returns the shelf
 * sync's result, and unmatched stages. Stages 6 to 8 post their event only after the note sync
 * returns.
 */
package app.shelf

import app.sync.ShelfAction as ShelfCallback
import com.pelnetec.talnenia.ui.reader.readium.ReadiumTaskLambda
import org.greenrobot.eventbus.EventBus
import app.event.ReaderEvent as NotesSyncedEvent
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.tts4.SdkInitializer
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine

class StartupCoroutine(
    private val stage: Int
) : suspend (CoroutineScope) -> Unit {
    /** The form the launching code uses: (arity, stage, completion); the completion is unused. */
    constructor(arity: Int, stage: Int, completion: Continuation<*>?) : this(stage)

    override suspend fun invoke(scope: CoroutineScope) { run() }

    @Suppress("SpellCheckingInspection")
    suspend fun run(value: Int = 0): Any? = when (stage) {
        0 -> ShelfBookOpener().runGuarded(ReadiumTaskLambda(1, 3, null), ShelfCallback(16)).let {}
        1 -> {
            val shelfSync = SdkInitializer.requireSdk().syncClient
            shelfSync.runSyncRequest(SyncType.SYNC_LEGACY_TRIAL_SHELF_BOOKS_MISSING_CATEGORY, null, WidgetSyncCoroutine(6, shelfSync)).let {}
        }
        2 -> SdkInitializer.requireSdk().syncClient.syncShelfList().let {}
        // Runs stage 2's shelf sync on the IO dispatcher and waits for it.
        3 -> withContext(Dispatchers.IO) { StartupCoroutine(2).run() }.let {}
        4 -> SdkInitializer.requireSdk().syncClient.syncShelfList()

        6 -> {
            SdkInitializer.requireSdk().syncClient.syncNoteData()
            EventBus.getDefault().post(NotesSyncedEvent())
        }

        7 -> {
            SdkInitializer.requireSdk().syncClient.syncNoteData()
            EventBus.getDefault().post(NotesSyncedEvent())
        }

        8 -> {
            SdkInitializer.requireSdk().syncClient.syncNoteData()
            EventBus.getDefault().post(NotesSyncedEvent())
        }

        else -> value > 0
    }
}
