/*
 * A function object that runs one of four small database actions, chosen by kind, on the single
 * argument it is given. Kinds 0 and 1 take a nullable UserDbHelper and either write a PageInfo row
 * or run a NoteQuery. Any other kind takes a SqlStatement and binds key, number and text into its
 * parameter slots. Kind 1 returns the query's list; every other kind returns Unit.
 */
package app.sync3

import app.adapters.NoteQuery
import app.constants.DataStatus
import com.pelnetec.talnenia.entity.NoteEntity
import app.userdata.CursorMapper
import app.userdata.TableListSupplier as ListSupplier
import db.SqlStatement
import account.store.Call18Adapter
import account.store.UserDbHelper

// kind 0: save page info, 1: load the notes of a page, 2 and 3: bind statement parameters
class DbAction(
    private val key: String,
    private val number: Int,
    private val text: String,
    private val kind: Int
) : (Any?) -> Any? {

    /**
     * Takes text before number and always selects kind 1, so this form builds a note-list lookup.
     */
    constructor(key: String, text: String, number: Int) : this(key, number, text, 1)

    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                // A null helper writes nothing and still returns Unit.
                val helper = input as UserDbHelper?
                if (helper != null) {
                    val dao = helper.dao
                    val now = System.currentTimeMillis()
                    // With REPLACE, a row that conflicts on a unique key is deleted and
                    // re-inserted instead of raising an error. The slots are bound as key to
                    // fileId, text to pageInfo, number to fontSize and the current time to
                    // lastUpdateTime.
                    dao.driver.execute(
                        -515125674,
                        "REPLACE INTO PageInfo(fileId, pageInfo, fontSize, lastUpdateTime)\nVALUES(?, ?, ?, ?)",
                        { bindString(1, key); bindString(2, text); bindLong(3, number.toLong()); bindLong(4, now) }
                    )
                    // Uses the same identifier that was passed to execute, so the notification
                    // matches this statement.
                    dao.notifyQueries(-515125674, ListSupplier(dao, 2))
                }
                Unit
            }
            1 -> {
                val helper = input as UserDbHelper?
                if (helper != null) {
                    val dao = helper.dao
                    val status = DataStatus.NORMAL.value
                    val mapper = Call18Adapter(
                        18, NoteEntity.Companion, NoteEntity.Companion::class.java, "mapperGetNoteListData",
                        "mapperGetNoteListData(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;IIJJLjava/lang/String;Ljava/lang/String;)Lcom/pelnetec/talnenia/entity/NoteEntity;",
                        0, 3
                    )
                    // Passes key, text, number and the NORMAL status value to the query, and
                    // returns the mapped rows as a list.
                    NoteQuery(dao, key, text, number, status, CursorMapper(16, mapper)).executeAsList()
                } else {
                    // A null helper gives an empty list rather than null.
                    ArrayList<Any?>()
                }
            }
            2 -> {
                val statement = input as SqlStatement
                statement.bindString(1, key)
                statement.bindLong(2, number.toLong())
                statement.bindString(3, text)
                Unit
            }
            else -> {
                // Covers kind 3 and any other unlisted kind. An empty string fills slot 2, so
                // number and text move to slots 3 and 4, unlike kind 2.
                val statement = input as SqlStatement
                statement.bindString(1, key)
                statement.bindString(2, "")
                statement.bindLong(3, number.toLong())
                statement.bindString(4, text)
                Unit
            }
        }
    }
}
