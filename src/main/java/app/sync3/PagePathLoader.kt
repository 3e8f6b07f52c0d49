/*
 * Reads or changes the notes stored for one range of a page in the user database, and is called as
 * a function that takes a possibly null database helper; a null helper makes both kinds do nothing
 * and return null or Unit.
 */
package app.sync3

import app.constants.DataStatus
import app.db.runInTransaction
import app.entity.BookEntity
import account.store.UserDbHelper

// kind 0 loads the note in the given range of a page, any other kind marks the notes in that range deleted.
internal class PagePathLoader(
    private val startIndex: Int,
    private val endIndex: Int,
    private val kind: Int,
    private val resourceId: String,
    private val pagePath: String,
) : (UserDbHelper?) -> Any? {
    override fun invoke(userDb: UserDbHelper?): Any? =
        when (kind) {
            0 -> {
                val status = DataStatus.NORMAL.value
                // A null helper or no matching row gives null; otherwise the single NORMAL row
                // found is wrapped in a BookEntity.
                userDb?.dao?.findBookNoteTask(resourceId, pagePath, startIndex, endIndex, status)
                    ?.executeAsOneOrNull()?.let { note -> BookEntity(note) }
            }

            else -> {
                val status = DataStatus.NORMAL.value
                // Only notes still in NORMAL status are selected, so each live note in the range
                // is marked once.
                val notes =
                    userDb?.dao?.queryNotesForPage(resourceId, pagePath, startIndex, endIndex, status)?.executeAsList()
                notes?.forEach { note ->
                    if (userDb != null) {
                        val dataId = note.englishWord
                        val deletedStatus = DataStatus.DELETED.value
                        // englishWord is the key handed to updateNoteStatus, so notes where it is
                        // empty are skipped.
                        if (!dataId.isEmpty()) {
                            // Each note gets its own transaction, not one for the whole list.
                            runInTransaction(userDb.dao) { userDb.dao.updateNoteStatus(deletedStatus, dataId) }
                        }
                    }
                }
                // The result is Unit and not a count of the notes changed.
                Unit
            }
        }
}
