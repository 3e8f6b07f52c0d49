/*
 * Packs many unrelated one-argument lambdas into a single Function1, choosing the behaviour by the
 * caseIndex fixed at construction. Cases 0–9 read columns from a cursor or bind statement values;
 * cases 3 and 5 turn a 28-column row into a record through ResourceArgsFactory. Cases 10–11 and
 * 27–28 format strings, case 15 configures a JsonBuilder, and cases 16–26 test or replace regex
 * matches. The argument must have the type its case casts to, or a ClassCastException is thrown.
 */
package app.userdata

import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlPreparedStatement
import cursors.CursorColumns
import java.util.regex.Pattern
import kotlinx.serialization.json.JsonBuilder

class RowMappingFunction(val caseIndex: Int) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any = when (caseIndex) {
        0 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        1 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        // SqlPreparedStatement indexes are 1-based, so this fills the first two parameters, both
        // with 1.
        2 -> (arg as SqlPreparedStatement).run {
            bindLong(1, 1L)
            bindLong(2, 1L)
            Unit
        }
        3 -> {
            // Reads one unreported row and hands its 28 columns to the row factory.
            val cursor = arg as SqlCursor
            // The factory takes these values by position, so each slot index must match that
            // column's place in the SELECT.
            val args = arrayOfNulls<Any>(28)
            args[0] = CursorColumns.requireStringColumn(cursor, "cursor", 0)
            // `!!` throws NullPointerException when this column is NULL, while plain getString
            // results stay nullable.
            args[1] = cursor.getLong(1)!!
            args[2] = cursor.getString(2)
            args[3] = cursor.getString(3)
            args[4] = cursor.getString(4)
            args[5] = cursor.getString(5)
            args[6] = cursor.getString(6)
            args[7] = cursor.getString(7)
            args[8] = cursor.getString(8)
            args[9] = cursor.getString(9)
            args[10] = cursor.getString(10)
            args[11] = cursor.getString(11)
            args[12] = CursorColumns.requireLong(cursor, 12).toInt()
            // Column 13 is kept in a local because the check for column 14 takes it as input.
            val column13 = cursor.getLong(13)
            args[13] = column13
            args[14] = CursorColumns.requireLongAfter(column13, cursor, 14)
            args[15] = cursor.getLong(15)!!
            args[16] = cursor.getLong(16)!!.toInt()
            args[17] = CursorColumns.requireLong(cursor, 17).toInt()
            args[18] = cursor.getLong(18)!!
            // Columns 19 and 20 are read as doubles, not longs.
            args[19] = cursor.getDouble(19)!!
            args[20] = cursor.getDouble(20)!!
            args[21] = cursor.getLong(21)!!.toInt()
            args[22] = CursorColumns.requireLong(cursor, 22).toInt()
            args[23] = cursor.getString(23)!!
            args[24] = cursor.getString(24)!!
            args[25] = CursorColumns.requireLong(cursor, 25).toInt()
            args[26] = CursorColumns.requireLong(cursor, 26).toInt()
            args[27] = cursor.getString(27)!!
            // The spread operator passes the 28 slots as varargs.
            ResourceArgsFactory.KIND_1.invoke(*args)
        }
        4 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        // Same 28-column read as case 3, but the values go to KIND_0 instead of KIND_1.
        5 -> {
            val cursor = arg as SqlCursor
            val args = arrayOfNulls<Any>(28)
            args[0] = CursorColumns.requireStringColumn(cursor, "cursor", 0)
            args[1] = cursor.getLong(1)!!
            args[2] = cursor.getString(2)
            args[3] = cursor.getString(3)
            args[4] = cursor.getString(4)
            args[5] = cursor.getString(5)
            args[6] = cursor.getString(6)
            args[7] = cursor.getString(7)
            args[8] = cursor.getString(8)
            args[9] = cursor.getString(9)
            args[10] = cursor.getString(10)
            args[11] = cursor.getString(11)
            args[12] = CursorColumns.requireLong(cursor, 12).toInt()
            val column13 = cursor.getLong(13)
            args[13] = column13
            args[14] = CursorColumns.requireLongAfter(column13, cursor, 14)
            args[15] = cursor.getLong(15)!!
            args[16] = cursor.getLong(16)!!.toInt()
            args[17] = CursorColumns.requireLong(cursor, 17).toInt()
            args[18] = cursor.getLong(18)!!
            args[19] = cursor.getDouble(19)!!
            args[20] = cursor.getDouble(20)!!
            args[21] = cursor.getLong(21)!!.toInt()
            args[22] = CursorColumns.requireLong(cursor, 22).toInt()
            args[23] = cursor.getString(23)!!
            args[24] = cursor.getString(24)!!
            args[25] = CursorColumns.requireLong(cursor, 25).toInt()
            args[26] = CursorColumns.requireLong(cursor, 26).toInt()
            args[27] = cursor.getString(27)!!
            ResourceArgsFactory.KIND_0.invoke(*args)
        }
        6 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        7 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        8 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        9 -> CursorColumns.requireColumn(arg as SqlCursor, "cursor", 0)
        // For example, the argument img.png becomes url("img.png").
        10 -> """url("$arg")"""
        // For example, say "hi" becomes "say \"hi\"", with the result wrapped in double quotes.
        11 -> "\"" + (arg as String).replace("\"", "\\\"") + "\""
        // Cases 12 to 14 ignore the argument and do nothing.
        12 -> Unit
        13 -> Unit
        14 -> Unit
        // Turns on lenient, unknown-key-tolerant parsing and writes default values when encoding.
        15 -> (arg as JsonBuilder).run {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
            Unit
        }
        16 -> (arg as MatchResult).value
        17 -> (arg as MatchResult).value
        // Every capture group after the whole match must be at most 255. With groups 10, 0, 0, 300
        // the result is false; a group that is not an integer makes toInt throw
        // NumberFormatException.
        18 -> (arg as MatchResult).groupValues.drop(1).all { it.toInt() <= 255 }
        // Keeps the first two groups and masks the rest, so groups 10 and 0 give 10.0.*.*.
        19 -> (arg as MatchResult).run { "${groupValues[1]}.${groupValues[2]}.*.*" }
        20 -> (arg as MatchResult).value.run {
            val parts = split(':')
            // For fe80::1, the split gives fe80, "", 1, which has two non-empty parts and contains
            // "::", so the result is true. For 12:30, there is no "::" and only two parts, so the
            // result is false.
            parts.count { it.isNotEmpty() } >= 2 && (contains("::") || parts.size >= 4)
        }
        // Cases 21 to 26 that return text replace the whole match with a fixed placeholder.
        21 -> "<ip>"
        22 -> "<token>"
        23 -> "<token>"
        // True if the match has a digit, or has both upper- and lower-case letters. abcDef is true
        // and abcdef is false.
        24 -> (arg as MatchResult).value.run { any { it in '0'..'9' } || (any { it in 'A'..'Z' } && any { it in 'a'..'z' }) }
        25 -> "<token>"
        26 -> "<token>"
        // Quotes the string so it matches literally inside a regex.
        27 -> Pattern.quote(arg as String)
        // An entry with key k and value v becomes k=v.
        28 -> (arg as Map.Entry<*, *>).let { "${it.key}=${it.value}" }
        else -> true
    }
}
