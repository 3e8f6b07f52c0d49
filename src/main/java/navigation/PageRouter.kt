package navigation

import android.content.Context
import android.content.Intent
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import tts.TtsSingleton

/** Builds the intents that open the app's pages from [context]. */
class PageRouter(private val context: Context) {

    /**
     * The reader page of book [bookId], opened on the file that the TTS player holds for it (empty
     * when the player holds none).
     */
    fun bookPage(bookId: String?): Route {
        val path = if (TtsSingleton.isInitialized) TtsSingleton.requireInstance().bookPath.orEmpty() else ""
        val id = bookId.orEmpty()
        return Route(ReadiumReaderActivity.createReaderIntent(context, path, id, id))
    }

    /** A page to start, as its intent. */
    class Route(val intent: Intent)
}
