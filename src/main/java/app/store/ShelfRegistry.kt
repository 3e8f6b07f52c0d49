/*
 * Keeps shelf sessions keyed by the pair of account and userId, so getSession only finds sessions
 * opened under the account active at lookup time.
 */
package app.store

import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import app.tts2.ProviderFunction
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

class ShelfRegistry(
    val bookshelfClient: CoroutineScope,
    val accountProvider: ProviderFunction,
) {
    val sessions: HashMap<Any, ShelfSession> =
        HashMap<Any, ShelfSession>()

    fun getSession(userId: Long) = this.sessions.get(Pair(this.accountProvider.invoke(), userId))

    /**
     * Replaces any entry under the same key, then hands the listener the initial state at once. An
     * account value that is not a String fails the cast.
     */
    fun openSession(userId: Long, state: ShelfStatus, listener: ReaderCallback2) =
        ShelfSession(
            this,
            userId,
            state,
            accountProvider.invoke() as String,
            listener
        ).also {
            sessions.put(it.key, it)
            listener.invoke(state)
        }

}
