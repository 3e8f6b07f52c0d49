/*
 * Runs one of four book operations, chosen by the action code, each on the session that
 * RetryPolicyBuilder.findSession returns for the account and collection key. invoke returns that
 * operation's result, so the result type depends on the action.
 */
package app.store

import android.support.v4.media.session.r
import app.compose.ArchiveSaveAction
import account.store.UserDbHelper
import components.EventPropertyBuilder
import app.shelf.entity.BookProgress

class ArchiveQueryCoroutine(private val action: Int, private val accountId: RetryPolicyBuilder, private val collectionKey: String, private val bookKey: String) {

    suspend operator fun invoke(): Any? {
        return when(action){
            0 -> {
                val target: r = RetryPolicyBuilder.findSession(accountId, collectionKey)
                (target.b as UserDbHelper).getArchiveState(bookKey)
            }
            1 -> {
                val target: r = RetryPolicyBuilder.findSession(accountId, collectionKey)
                val pair = (target.c as (String) -> Any?).invoke(bookKey) as BookProgress
                val helper = target.b as UserDbHelper
                // Saves the loaded progress inside a transaction on the helper's database. This
                // action returns the progress id, not the save's result.
                EventPropertyBuilder.runInTransaction(helper.db, ArchiveSaveAction(6, helper, pair))

                pair.id
            }
            2 -> {
                (RetryPolicyBuilder.findSession(accountId, collectionKey).b as UserDbHelper).trackDeletion(bookKey)
            }

            else -> {
                RetryPolicyBuilder.findSession(accountId, collectionKey).x(bookKey)
            }
        }
    }


}
