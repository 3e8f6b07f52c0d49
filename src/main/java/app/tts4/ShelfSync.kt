package app.tts4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tts2.TtsActiveSessionSnapshot

/** The global TTS player's shelf buttons: adding the spoken book to the user's shelf or removing it. */
object ShelfSync {

    /** Adds [snapshot]'s book to the shelf, then tells the user and shows it as in the shelf. */
    suspend fun update(snapshot: TtsActiveSessionSnapshot, overlay: GlobalTtsOverlay) {
        if (snapshot.resourceId.isBlank()) return
        SdkInitializer.requireSdk().shelf.addBook(snapshot.resourceId)
        withContext(Dispatchers.Main, shown(overlay, snapshot, 0))
    }

    /** Removes [snapshot]'s book from the shelf, then tells the user and shows it as out of the shelf. */
    suspend fun remove(snapshot: TtsActiveSessionSnapshot, overlay: GlobalTtsOverlay) {
        if (snapshot.resourceId.isBlank()) return
        SdkInitializer.requireSdk().shelf.removeBook(snapshot.resourceId)
        withContext(Dispatchers.Main, shown(overlay, snapshot, 1))
    }

    /** The toast and shelf flag after the change: [TrialShelfCoroutine] kind 0 after an add, 1 after a remove. */
    @Suppress("UNCHECKED_CAST")
    private fun shown(overlay: GlobalTtsOverlay, snapshot: TtsActiveSessionSnapshot, kind: Int) =
        TrialShelfCoroutine(overlay, snapshot, null, kind) as suspend CoroutineScope.() -> Unit
}
