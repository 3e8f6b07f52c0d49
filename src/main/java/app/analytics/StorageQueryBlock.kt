package app.analytics

import app.callbacks.ArgumentFactory
import com.squareup.sqldelight.db.SqlPreparedStatement
import app.userdata.CursorMapper
import app.userdata.UserDataQuery
import com.pelnetec.talnenia.entity.NoteEntity
import account.store.UserDbHelper

/** Reads the stored value for a file, or null without a database or row. */
fun readFileValue(
    fileId: String,
    index: Int
): (UserDbHelper?) -> Any? {
    return { db ->
        if (db != null) {
            val queries = db.queries
            val mapper = CursorMapper(5, ArgumentFactory(8))
            // executeAsOneOrNull gives null when no row matches and throws if more than one does.
            UserDataQuery(queries, fileId, index, mapper, 0.toByte()).executeAsOneOrNull()?.value
        } else {
            null
        }
    }
}

/** Reads one note for a data id, or null without a database or row. */
fun readNote(
    dataId: String,
    index: Int
): (UserDbHelper?) -> NoteEntity? {
    return { db ->
        if (db != null) {
            val queries = db.queries
            val mapper = CursorMapper(15, NoteEntity.Companion::mapperGetNoteListData)
            UserDataQuery(index, dataId, mapper, queries).executeAsOneOrNull()
        } else {
            null
        }
    }
}

/** Binds the index as the first and the key as the second argument. */
fun bindIndexAndKey(
    index: Int,
    key: String
): (SqlPreparedStatement) -> Unit {
    return { statement ->
        statement.bindLong(1, index.toLong())
        statement.bindString(2, key)
    }
}

/** Binds key and index twice, for a statement that uses both pairs. */
fun bindKeyAndIndexTwice(
    key: String,
    index: Int
): (SqlPreparedStatement) -> Unit {
    return { statement ->
        val value = index.toLong()
        // The same key and index are bound at positions 1–2 and again at 3–4.
        statement.bindString(1, key)
        statement.bindLong(2, value)
        statement.bindString(3, key)
        statement.bindLong(4, value)
    }
}
