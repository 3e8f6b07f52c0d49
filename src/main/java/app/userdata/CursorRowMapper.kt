/*
 * Turns the row a SqlDelight SqlCursor currently points at into an object by reading columns by
 * zero-based index and passing them, in index order, to a factory whose arity depends on the kind.
 * Kind and factory are fixed at construction, so one mapper always uses the same column layout. A
 * factory whose arity does not match its kind passes construction and fails only at the cast
 * inside invoke, with ClassCastException. Several kinds share one layout, and any kind outside 0
 * to 28 uses the three-column layout of kind 19.
 */
package app.userdata

import content.ContentSource
import cursors.CursorColumns
import com.squareup.sqldelight.db.SqlCursor

// Builds a row model from the cursor with the factory selected by kind.
class CursorRowMapper(
    @JvmField val factory: ContentSource,
    @JvmField val kind: Int
) : (SqlCursor) -> Any {
    /**
     * Returns whatever the factory builds. Nullable columns are handled three ways: a `!!` throws
     * NullPointerException before the factory runs, `?.toInt()` passes a null through unchanged,
     * and a plain getString or getLong value reaches the factory as a nullable value. Kotlin
     * evaluates the arguments left to right, so a failing column stops the build at that index.
     */
    override fun invoke(cursor: SqlCursor): Any {
        // Kinds match by exact value. These groups have identical branches: 0 and 5; 2 and 4; 3, 6
        // and 9; 11, 13 and 20; 12 and 24; 15 and 27; 26 and 28; and 19 with the else branch.
        // Editing one branch of a group leaves the others unchanged.
        return when (kind) {
            0 -> {
                // Column 8 is read once into a local because its value is used twice: as its own
                // argument and as the first argument to CursorColumns.longAfter, together with
                // column 9. Kinds 0 and 5 are the only ones that read column 0 through checkedLong
                // instead of checkedString.
                val column8 = cursor.getLong(8)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedLong(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), CursorColumns.requireLong(cursor, 5).toInt(), CursorColumns.requireLong(cursor, 6).toInt(), CursorColumns.requireLong(cursor, 7).toInt(), column8, CursorColumns.longAfter(column8, cursor, 9), CursorColumns.requireLong(cursor, 10).toInt())
            }

            // The last value comes from getLong(8)?.toInt(). A null column 8 reaches the factory
            // as null. A non-null value keeps only its low 32 bits, so 4294967297 becomes 1.
            1 -> {
                val column5 = cursor.getLong(5)
                (factory as ColumnFactory9).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), column5, CursorColumns.longAfter(column5, cursor, 6), cursor.getLong(7), cursor.getLong(8)?.toInt())
            }

            // This branch passes eighteen values from columns 0 to 17. Columns 1, 5 and 6 must be
            // non-null, or `!!` throws. Column 6 is read with getLong and narrowed with toInt, so
            // a stored 4294967298 arrives as 2.
            2 -> {
                val column14 = cursor.getLong(14)
                (factory as ColumnFactory18).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), cursor.getString(9), cursor.getString(10), cursor.getString(11), CursorColumns.requireLong(cursor, 12).toInt(), CursorColumns.requireLong(cursor, 13).toInt(), column14, CursorColumns.longAfter(column14, cursor, 15), cursor.getString(16), cursor.getString(17))
            }

            // This layout has two pairs, column 7 with 8 and column 9 with 10. Each of columns 7
            // and 9 is read once and reused for its longAfter call, giving twelve values in all.
            3 -> {
                val column7 = cursor.getLong(7)
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory12).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), column7, CursorColumns.longAfter(column7, cursor, 8), column9, CursorColumns.longAfter(column9, cursor, 10), CursorColumns.requireLong(cursor, 11).toInt())
            }

            // This branch is the same as kind 2, with the same layout and the same
            // eighteen-argument factory.
            4 -> {
                val column14 = cursor.getLong(14)
                (factory as ColumnFactory18).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), cursor.getString(9), cursor.getString(10), cursor.getString(11), CursorColumns.requireLong(cursor, 12).toInt(), CursorColumns.requireLong(cursor, 13).toInt(), column14, CursorColumns.longAfter(column14, cursor, 15), cursor.getString(16), cursor.getString(17))
            }

            // This branch is the same as kind 0, including the checkedLong read of column 0.
            5 -> {
                val column8 = cursor.getLong(8)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedLong(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), CursorColumns.requireLong(cursor, 5).toInt(), CursorColumns.requireLong(cursor, 6).toInt(), CursorColumns.requireLong(cursor, 7).toInt(), column8, CursorColumns.longAfter(column8, cursor, 9), CursorColumns.requireLong(cursor, 10).toInt())
            }

            // This branch is the same as kinds 3 and 9: twelve values, with the pairs 7/8 and
            // 9/10.
            6 -> {
                val column7 = cursor.getLong(7)
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory12).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), column7, CursorColumns.longAfter(column7, cursor, 8), column9, CursorColumns.longAfter(column9, cursor, 10), CursorColumns.requireLong(cursor, 11).toInt())
            }

            // This branch reads only two columns. A NULL in column 1 throws NullPointerException,
            // and no row object is built.
            7 -> {
                (factory as ColumnFactory2).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getLong(1)!!)
            }

            // Column 0 is read with plain getString here, so a null first column reaches the
            // factory. Kinds 8, 21 and 25 are the only ones that skip the checked read of column
            // 0.
            8 -> {
                val column2 = cursor.getLong(2)
                (factory as ColumnFactory4).invoke(cursor.getString(0), cursor.getString(1), column2, CursorColumns.longAfter(column2, cursor, 3))
            }

            // This branch is the same as kinds 3 and 6.
            9 -> {
                val column7 = cursor.getLong(7)
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory12).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), column7, CursorColumns.longAfter(column7, cursor, 8), column9, CursorColumns.longAfter(column9, cursor, 10), CursorColumns.requireLong(cursor, 11).toInt())
            }

            // This branch uses the same three-argument arity as kind 19 and the else branch, but
            // with a different layout: column 1 is narrowed with toInt and column 2 is a non-null
            // Long. A factory built for kind 19 still passes this cast and receives these values
            // in its positions.
            10 -> (factory as ColumnFactory3).invoke(CursorColumns.checkedString(cursor, "cursor", 0), CursorColumns.requireLong(cursor, 1).toInt(), cursor.getLong(2)!!)
            // This branch is the same as kinds 13 and 20: eleven values, with columns 1, 5 and 6
            // forced non-null and column 9 paired with column 10.
            11 -> {
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), column9, CursorColumns.longAfter(column9, cursor, 10))
            }

            // This layout pairs columns 5 with 6 and 7 with 8. Column 11 is nullable and is
            // narrowed only when present. It is the same as kind 24.
            12 -> {
                val column5 = cursor.getLong(5)
                val column7 = cursor.getLong(7)
                (factory as ColumnFactory12).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), column5, CursorColumns.longAfter(column5, cursor, 6), column7, CursorColumns.longAfter(column7, cursor, 8), cursor.getString(9), CursorColumns.requireLong(cursor, 10).toInt(), cursor.getLong(11)?.toInt())
            }

            // This branch is the same as kinds 11 and 20.
            13 -> {
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), column9, CursorColumns.longAfter(column9, cursor, 10))
            }

            // This branch shares the six-argument arity with kind 23, but the layouts differ: here
            // column 2 is a non-null Long, column 3 is paired with column 4, and column 5 may be
            // null.
            14 -> {
                val column3 = cursor.getLong(3)
                (factory as ColumnFactory6).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getLong(2)!!, column3, CursorColumns.longAfter(column3, cursor, 4), cursor.getLong(5)?.toInt())
            }

            // All five columns must be non-null, with column 3 read as a Long. This branch is the
            // same as kind 27.
            15 -> (factory as ColumnFactory5).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, cursor.getLong(3)!!, cursor.getString(4)!!)
            // This branch passes four values, with columns 1 to 3 left nullable. It shares the
            // four-argument arity with kind 8.
            16 -> {
                (factory as ColumnFactory4).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
            }

            // This branch shares the nine-argument arity with kind 1. Column 4 here is a non-null
            // Long rather than a narrowed Int, and column 7 is paired with column 8.
            17 -> {
                val column7 = cursor.getLong(7)
                (factory as ColumnFactory9).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), cursor.getLong(4)!!, cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), column7, CursorColumns.longAfter(column7, cursor, 8))
            }

            // Kind 18 is the only kind that uses seventeen values. Columns 13 and 16 pass as raw
            // nullable Longs, while column 15 is narrowed only when non-null.
            18 -> {
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory17).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), column9, CursorColumns.longAfter(column9, cursor, 10), cursor.getString(11), cursor.getString(12), cursor.getLong(13), cursor.getString(14), cursor.getLong(15)?.toInt(), cursor.getLong(16))
            }

            // This branch is the same as the else branch, so an unknown kind such as 29 or -1
            // builds with this layout instead of failing.
            19 -> (factory as ColumnFactory3).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), CursorColumns.requireLong(cursor, 2).toInt())
            20 -> {
                val column9 = cursor.getLong(9)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5)!!, cursor.getLong(6)!!.toInt(), CursorColumns.requireLong(cursor, 7).toInt(), CursorColumns.requireLong(cursor, 8).toInt(), column9, CursorColumns.longAfter(column9, cursor, 10))
            }

            // This branch passes sixteen values, ending with column 15, which must be non-null.
            // Column 12 stays a nullable Long, and column 14 is narrowed only when present.
            21 -> {
                val column5 = cursor.getLong(5)
                val column7 = cursor.getLong(7)
                (factory as ColumnFactory16).invoke(cursor.getString(0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), column5, CursorColumns.longAfter(column5, cursor, 6), column7, CursorColumns.longAfter(column7, cursor, 8), cursor.getString(9)!!, cursor.getString(10), cursor.getString(11), cursor.getLong(12), CursorColumns.requireLong(cursor, 13).toInt(), cursor.getLong(14)?.toInt(), cursor.getString(15)!!)
            }

            // This layout has two pairs, column 8 with 9 and column 11 with 12. The string in
            // column 10 sits between the pairs. Column 13 must be non-null.
            22 -> {
                val column8 = cursor.getLong(8)
                val column11 = cursor.getLong(11)
                (factory as ColumnFactory14).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, cursor.getString(3), cursor.getString(4)!!, cursor.getString(5), cursor.getString(6), cursor.getString(7), column8, CursorColumns.longAfter(column8, cursor, 9), cursor.getString(10), column11, CursorColumns.longAfter(column11, cursor, 12), cursor.getLong(13)!!)
            }

            // All six columns must be non-null: three strings, then two Longs.
            23 -> (factory as ColumnFactory6).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, cursor.getString(3)!!, cursor.getLong(4)!!, cursor.getLong(5)!!)
            24 -> {
                val column5 = cursor.getLong(5)
                val column7 = cursor.getLong(7)
                (factory as ColumnFactory12).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), column5, CursorColumns.longAfter(column5, cursor, 6), column7, CursorColumns.longAfter(column7, cursor, 8), cursor.getString(9), CursorColumns.requireLong(cursor, 10).toInt(), cursor.getLong(11)?.toInt())
            }

            // This branch is the same as kind 21 except that it stops before column 15, so it
            // passes fifteen values.
            25 -> {
                val column5 = cursor.getLong(5)
                val column7 = cursor.getLong(7)
                (factory as ColumnFactory15).invoke(cursor.getString(0), cursor.getString(1)!!, cursor.getString(2), cursor.getString(3), CursorColumns.requireLong(cursor, 4).toInt(), column5, CursorColumns.longAfter(column5, cursor, 6), column7, CursorColumns.longAfter(column7, cursor, 8), cursor.getString(9)!!, cursor.getString(10), cursor.getString(11), cursor.getLong(12), CursorColumns.requireLong(cursor, 13).toInt(), cursor.getLong(14)?.toInt())
            }

            // Columns 3, 4, 6 and 7 are narrowed with toInt, and column 10 must be non-null. This
            // branch is the same as kind 28.
            26 -> {
                val column8 = cursor.getLong(8)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, CursorColumns.requireLong(cursor, 3).toInt(), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), CursorColumns.requireLong(cursor, 7).toInt(), column8, CursorColumns.longAfter(column8, cursor, 9), cursor.getLong(10)!!)
            }

            // This branch is the same as kind 15.
            27 -> (factory as ColumnFactory5).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, cursor.getLong(3)!!, cursor.getString(4)!!)
            // This branch is the same as kind 26.
            28 -> {
                val column8 = cursor.getLong(8)
                (factory as ColumnFactory11).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1)!!, cursor.getString(2)!!, CursorColumns.requireLong(cursor, 3).toInt(), CursorColumns.requireLong(cursor, 4).toInt(), cursor.getString(5), CursorColumns.requireLong(cursor, 6).toInt(), CursorColumns.requireLong(cursor, 7).toInt(), column8, CursorColumns.longAfter(column8, cursor, 9), cursor.getLong(10)!!)
            }

            else -> (factory as ColumnFactory3).invoke(CursorColumns.checkedString(cursor, "cursor", 0), cursor.getString(1), CursorColumns.requireLong(cursor, 2).toInt())
        }
    }
}

// The row factories the branches call, by column count. Type arguments are erased at run time, so
// a cast checks only the arity; the callers pass function references or factory objects.
private typealias ColumnFactory2 = Function2<Any?, Any?, Any>
/**
 * This arity is used by kinds 10 and 19 and the else branch.
 */
private typealias ColumnFactory3 = Function3<Any?, Any?, Any?, Any>
private typealias ColumnFactory4 = Function4<Any?, Any?, Any?, Any?, Any>
private typealias ColumnFactory5 = Function5<Any?, Any?, Any?, Any?, Any?, Any>
private typealias ColumnFactory6 = Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * This arity is used by kinds 1 and 17.
 */
private typealias ColumnFactory9 = Function9<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * This arity is used by kinds 0, 5, 11, 13, 20, 26 and 28, across three different column layouts.
 */
private typealias ColumnFactory11 = Function11<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * This arity is used by kinds 3, 6, 9, 12 and 24.
 */
private typealias ColumnFactory12 = Function12<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Only kind 22 uses this arity.
 */
private typealias ColumnFactory14 = Function14<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Only kind 25 uses this arity.
 */
private typealias ColumnFactory15 = Function15<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Only kind 21 uses this arity.
 */
private typealias ColumnFactory16 = Function16<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Only kind 18 uses this arity.
 */
private typealias ColumnFactory17 = Function17<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Only kinds 2 and 4 use this arity, and both pass the same layout.
 */
private typealias ColumnFactory18 = Function18<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
