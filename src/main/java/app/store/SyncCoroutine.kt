/*
 * Runs a book job on the SDK's session manager: flag 0 selects a BookListTask, any other flag a
 * SyncTasksSuspend built with false, and the session run's result is returned.
 */
package app.store

import app.tts4.SdkInitializer
import app.sync3.SyncTasksSuspend
import app.drm.migration.BookListTask
import entity.store.serializers.Book

class SyncCoroutine(private val flag: Int, private val books: List<Book>) {

    suspend operator fun invoke(): Any? {
        val sdk = SdkInitializer.requireSdk()
        val sessionManager = sdk.sessionManager
        return when(flag){
            0 -> sessionManager.runWithSession(BookListTask(books, sessionManager, null))

            else -> sessionManager.runWithSession(SyncTasksSuspend(books, sessionManager, false, null))
        }
    }
}
