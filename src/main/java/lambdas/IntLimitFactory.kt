package lambdas

import com.squareup.sqldelight.db.SqlCursor

/**
 * Row mappers of the generated single-column queries; [kind] picks what is read from the cursor
 * row: 15 and 17 a maximum or count, 18 and 19 a data id, 21 a resource type id handed on to the
 * row factory [inner], 23 a phase number, 24 a maximum that is NULL over no rows (read as 0).
 */
class IntLimitFactory(
    private val kind: Int,
    private val inner: Function1<Any?, Any>? = null
) : Function1<Any?, Any> {

    override fun invoke(arg: Any?): Any = when (kind) {
        // IFNULL(MAX(...), 0), COUNT(...) and the NOT NULL phase column never yield NULL.
        15, 17, 23 -> (arg as SqlCursor).getLong(0) ?: throw NullPointerException("cursor: column 0 is null")
        18, 19 -> (arg as SqlCursor).getString(0) ?: throw NullPointerException("cursor: column 0 is null")
        21 -> inner!!.invoke((arg as SqlCursor).getString(0))
        24 -> (arg as SqlCursor).getLong(0) ?: 0L
        else -> throw IllegalArgumentException("No row mapper of kind $kind")
    }
}
