package redeem

import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import app.tts4.SdkInitializer

/**
 * Action run when a confirmation dialog is accepted; [kind] selects the body and [target] is the
 * screen it works on. Kind 5 deletes the search history of the book open in BookSearchActivity
 * and shows the emptied history list.
 */
class RedeemLambda2(private val kind: Int, private val target: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            5 -> {
                val activity = target as BookSearchActivity
                val queries = SdkInitializer.requireSdk().core.dbCache.currentUserDb()?.dao
                if (queries != null) {
                    val sql = "DELETE FROM BookSearchHistory WHERE resourceId = ?"
                    queries.driver.execute(null, sql) { bindString(1, activity.resourceId) }
                    // Both history queries (the list and the lookup by keywords) read this table.
                    queries.notifyQueries(sql.hashCode()) { queries.bookSearchHistoryListeners + queries.queryListeners84 }
                }
                activity.refreshHistory()
            }
            else -> throw IllegalArgumentException("Unknown RedeemLambda2 kind: $kind")
        }
    }
}
