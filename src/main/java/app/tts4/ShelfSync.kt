package app.tts4

import com.pelnetec.talnenia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tts2.TtsActiveSessionSnapshot
import ui.toast.ToastUtils

/** The global TTS player's shelf buttons: adding the spoken book to the user's shelf or removing it. */
object ShelfSync {

    /** Adds [snapshot]'s book to the shelf, then tells the user and shows it as in the shelf. */
    suspend fun update(snapshot: TtsActiveSessionSnapshot, overlay: GlobalTtsOverlay) {
        if (snapshot.resourceId.isBlank()) return
        SdkInitializer.requireSdk().shelf.addBook(snapshot.resourceId)
        withContext(Dispatchers.Main) {
            ToastUtils.showShortToast(R.string.trial_added_to_shelf)
            overlay.onShelfStateChanged(snapshot, true)
        }
    }

    /** Removes [snapshot]'s book from the shelf, then tells the user and shows it as out of the shelf. */
    suspend fun remove(snapshot: TtsActiveSessionSnapshot, overlay: GlobalTtsOverlay) {
        if (snapshot.resourceId.isBlank()) return
        SdkInitializer.requireSdk().shelf.removeBook(snapshot.resourceId)
        withContext(Dispatchers.Main) {
            ToastUtils.showShortToast(R.string.trial_removed_from_shelf)
            overlay.onShelfStateChanged(snapshot, false)
        }
    }
}
