package app.support

import account.store.ReferenceAdapter9
import app.adapters.LatestWidgetVersionQuery
import app.adapters.StoreCategoryQuery
import cursors.CursorColumns
import db.CursorReader
import db.SqlStatement

/** Shared function object; [caseId] selects which body runs against [captured]. */
class DispatchFunction(val caseId: Int, val captured: Any?) : Function1<Any?, Any?> {
    /**
     * The app builds cases 17, 20, 21, 22, 24 and 26; the others are in DispatchFunctionPending, and
     * any other caseId throws. captured must be the type its case casts to, or the cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            17 -> return (captured as ReferenceAdapter9).let { instance ->
                val cursor = p1 as CursorReader
                instance.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getLong(1)!!,
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5)!!,
                    cursor.getLong(6)!!.toInt(),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    CursorColumns.requireLongValue(cursor, 8).toInt()
                )
            }

            20 -> return (captured as ReferenceAdapter9).let { instance ->
                val cursor = p1 as CursorReader
                instance.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getLong(1)!!,
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5)!!,
                    cursor.getLong(6)!!.toInt(),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    CursorColumns.requireLongValue(cursor, 8).toInt()
                )
            }

            21 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            22 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            24 -> return (captured as LatestWidgetVersionQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.containerId)
                statement.bindLong(2, self.status.toLong())
                statement.bindLong(3, self.versionCode.toLong())
                Unit
            }

            26 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            else -> throw IllegalArgumentException("DispatchFunction case " + caseId)
        }
    }
}
