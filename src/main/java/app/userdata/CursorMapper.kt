/*
 * Turns one integer selector into either a row reader or a parameter binder, so a single Function1
 * class serves many queries. Indexes 0 to 23 read columns from a CursorReader in order and pass
 * them to a factory function held in target, returning whatever that factory builds. Indexes 24 to
 * 28, and any other index, copy fields of a query object held in target into positional parameters
 * of a SqlStatement and return Unit. mapperIndex and target are fixed at construction and must
 * agree, because the index decides both the type target is cast to and whether value must be a
 * cursor or a statement. Both fields are read-only, so repeated calls on one instance always take
 * the same branch.
 */
package app.userdata

import app.adapters.SelectQuery
import cursors.CursorColumns
import db.CursorReader
import db.SqlStatement

/**
 * Reads a cursor row into the target factory, or binds the target query's parameters
 * to a statement, depending on [mapperIndex].
 */
class CursorMapper(val mapperIndex: Int, val target: Any) : Function1<Any, Any> {
  /**
   * Dispatches on mapperIndex alone, and value is not inspected before the cast in the chosen
   * branch. A cursor handed to a binding index, or a statement handed to a reading index, throws
   * ClassCastException instead of being passed on to another branch.
   */
  override fun invoke(value: Any): Any {
    when (mapperIndex) {
      0 -> {
        val mapper = target as ColumnMapper11
        val cursor = value as CursorReader
        // Arguments are evaluated left to right, so columns are read in order 0 to 10, and a
        // failure at any column leaves the factory uncalled. Columns 2, 3, 4, 6, 8 and 10 are
        // narrowed with toInt(), which keeps only the low 32 bits, so 4294967297 becomes 1. Column
        // 9 stays a Long, and a null in column 1, 5 or 7 makes !! throw NullPointerException.
        return mapper.invoke(
            CursorColumns.checkedString(cursor, "cursor", 0),
            cursor.getString(1)!!,
            cursor.getLong(2)!!.toInt(),
            CursorColumns.requireLong(cursor, 3).toInt(),
            CursorColumns.requireLong(cursor, 4).toInt(),
            cursor.getString(5)!!,
            cursor.getLong(6)!!.toInt(),
            cursor.getString(7)!!,
            cursor.getLong(8)!!.toInt(),
            cursor.getLong(9)!!,
            cursor.getLong(10)!!.toInt()
        )
      }
      1 -> {
        val mapper = target as ColumnMapper7
        val cursor = value as CursorReader
        // Columns 1 and 2 are passed as they are, so nulls reach the factory. Columns 3, 4 and 6
        // throw NullPointerException on null, and only column 5 is narrowed to Int.
        return mapper.invoke(
            CursorColumns.checkedString(cursor, "cursor", 0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getLong(3)!!,
            cursor.getString(4)!!,
            CursorColumns.requireLong(cursor, 5).toInt(),
            cursor.getLong(6)!!
        )
      }
      2 -> {
        val mapper = target as ColumnMapper2
        val cursor = value as CursorReader
        // Reads exactly as index 8 does: column 0 through checkedString with the label "cursor",
        // then a non-null Long from column 1.
        return mapper.invoke(
            CursorColumns.checkedString(cursor, "cursor", 0),
            cursor.getLong(1)!!
        )
      }
      3 -> {
        val mapper = target as ColumnMapper22
        val cursor = value as CursorReader
        // Columns 0 to 17 are read with the same calls and in the same order as in indexes 15 and
        // 16. This branch goes on to columns 18 to 21 and so needs a 22-argument factory.
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getString(5)!!
        val column6 = cursor.getLong(6)!!.toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = CursorColumns.requireLong(cursor, 8).toInt()
        val column9 = cursor.getString(9)
        val column10 = cursor.getString(10)
        val column11 = cursor.getString(11)
        val column12 = CursorColumns.requireLong(cursor, 12).toInt()
        val column13 = CursorColumns.requireLong(cursor, 13).toInt()
        // Column 14 is held in a local because CursorColumns.longAfter takes it as its first
        // argument when column 15 is read. The other locals only fix the read order, which inline
        // arguments would keep as well.
        val column14 = cursor.getLong(14)
        // Columns 16 to 21 may be null and are passed through unchanged. Column 20 is narrowed
        // with ?.toInt(), so null stays null and 5000000000 becomes 705032704.
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            column9,
            column10,
            column11,
            column12,
            column13,
            column14,
            CursorColumns.longAfter(column14, cursor, 15),
            cursor.getString(16),
            cursor.getString(17),
            cursor.getLong(18),
            cursor.getString(19),
            cursor.getLong(20)?.toInt(),
            cursor.getLong(21)
        )
      }
      4 -> {
        val mapper = target as ColumnMapper14
        val cursor = value as CursorReader
        // Fourteen columns, mostly text. Only columns 1, 2 and 4 among the strings are forced
        // non-null with !!.
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)!!
        val column3 = cursor.getString(3)
        val column4 = cursor.getString(4)!!
        val column5 = cursor.getString(5)
        val column6 = cursor.getString(6)
        val column7 = cursor.getString(7)
        // Columns 8 and 11 are each read before the column that follows them, because longAfter
        // takes the earlier value. Column 9 is built from column 8 here, and column 12 is built
        // from column 11 inline in the call.
        val column8 = cursor.getLong(8)
        val column9 = CursorColumns.longAfter(column8, cursor, 9)
        val column10 = cursor.getString(10)
        val column11 = cursor.getLong(11)
        // Column 13 is the only getLong read with !!, so a null there throws NullPointerException
        // only after the other thirteen columns have been read.
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            column9,
            column10,
            column11,
            CursorColumns.longAfter(column11, cursor, 12),
            cursor.getLong(13)!!
        )
      }
      5 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        // Unlike most branches, column 0 here is a plain getString and may be null, and so may
        // column 1. Only column 2 is narrowed to Int, and column 3 must be non-null.
        return mapper.invoke(
            cursor.getString(0),
            cursor.getString(1),
            CursorColumns.requireLong(cursor, 2).toInt(),
            cursor.getLong(3)!!
        )
      }
      6 -> {
        val mapper = target as ColumnMapper17
        val cursor = value as CursorReader
        // Has two longAfter pairs: column 5 feeds column 6, and column 7 feeds column 8.
        val column0 = cursor.getString(0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getLong(5)
        val column6 = CursorColumns.longAfter(column5, cursor, 6)
        val column7 = cursor.getLong(7)
        // Column 9 throws NullPointerException on null. Columns 13 and 15 keep null through
        // ?.toInt(), while column 14 goes through requireLong before narrowing.
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            CursorColumns.longAfter(column7, cursor, 8),
            cursor.getString(9)!!,
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getLong(13)?.toInt(),
            CursorColumns.requireLong(cursor, 14).toInt(),
            cursor.getLong(15)?.toInt(),
            cursor.getString(16)
        )
      }
      7 -> {
        val mapper = target as ColumnMapper6
        val cursor = value as CursorReader
        // Column 0 is read with checkedLong, as in indexes 17 and 20, so the factory's first
        // argument is a Long rather than a String. The four text columns may be null.
        return mapper.invoke(
            CursorColumns.checkedLong(cursor, "cursor", 0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            CursorColumns.requireLong(cursor, 5).toInt()
        )
      }
      8 -> {
        val mapper = target as ColumnMapper2
        val cursor = value as CursorReader
        // Reads identically to index 2.
        return mapper.invoke(
            CursorColumns.checkedString(cursor, "cursor", 0),
            cursor.getLong(1)!!
        )
      }
      9 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        // Uses the same ColumnMapper4 arity as indexes 5, 12, 14, 18 and 22, but with different
        // column types: a checked String, a Long, an Int narrowed from column 2, and another Long.
        // All but column 0 use !!.
        return mapper.invoke(
            CursorColumns.checkedString(cursor, "cursor", 0),
            cursor.getLong(1)!!,
            cursor.getLong(2)!!.toInt(),
            cursor.getLong(3)!!
        )
      }
      10 -> {
        val mapper = target as ColumnMapper9
        val cursor = value as CursorReader
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        // Column 4 is a required Long. Column 7 is read into a local so that it can be handed to
        // longAfter for column 8.
        val column4 = cursor.getLong(4)!!
        val column5 = cursor.getString(5)
        val column6 = CursorColumns.requireLong(cursor, 6).toInt()
        val column7 = cursor.getLong(7)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            CursorColumns.longAfter(column7, cursor, 8)
        )
      }
      11 -> {
        val mapper = target as ColumnMapper17
        val cursor = value as CursorReader
        // Columns 0 to 15 are read with the same calls as in index 19, and every one of them may
        // be null. This branch adds column 16, which throws NullPointerException if null, after
        // all earlier columns have been read.
        return mapper.invoke(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getLong(4)?.toInt(),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getLong(7),
            cursor.getLong(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getLong(13)?.toInt(),
            cursor.getLong(14)?.toInt(),
            cursor.getLong(15)?.toInt(),
            cursor.getLong(16)!!
        )
      }
      12 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        // Makes the same four reads as indexes 18 and 22: two nullable strings, then column 2 fed
        // to longAfter for column 3.
        val column0 = cursor.getString(0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getLong(2)
        return mapper.invoke(
            column0,
            column1,
            column2,
            CursorColumns.longAfter(column2, cursor, 3)
        )
      }
      13 -> {
        val mapper = target as ColumnMapper11
        val cursor = value as CursorReader
        // Has the same width as index 0 but reads different columns. Column 2 is required text
        // here, column 8 feeds longAfter for column 9, and column 10 stays a non-null Long.
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)!!
        val column3 = CursorColumns.requireLong(cursor, 3).toInt()
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getString(5)!!
        val column6 = cursor.getLong(6)!!.toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = cursor.getLong(8)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            CursorColumns.longAfter(column8, cursor, 9),
            cursor.getLong(10)!!
        )
      }
      14 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        // Column 3 is the only nullable Int. Column 1 is narrowed via requireLong, column 2 must
        // be non-null, and column 0 may be null.
        return mapper.invoke(
            cursor.getString(0),
            CursorColumns.requireLong(cursor, 1).toInt(),
            cursor.getLong(2)!!,
            cursor.getLong(3)?.toInt()
        )
      }
      15 -> {
        val mapper = target as ColumnMapper18
        val cursor = value as CursorReader
        // Reads exactly as index 16 does, and matches the first 18 columns of index 3.
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getString(5)!!
        val column6 = cursor.getLong(6)!!.toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = CursorColumns.requireLong(cursor, 8).toInt()
        val column9 = cursor.getString(9)
        val column10 = cursor.getString(10)
        val column11 = cursor.getString(11)
        val column12 = CursorColumns.requireLong(cursor, 12).toInt()
        val column13 = CursorColumns.requireLong(cursor, 13).toInt()
        val column14 = cursor.getLong(14)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            column9,
            column10,
            column11,
            column12,
            column13,
            column14,
            CursorColumns.longAfter(column14, cursor, 15),
            cursor.getString(16),
            cursor.getString(17)
        )
      }
      16 -> {
        val mapper = target as ColumnMapper18
        val cursor = value as CursorReader
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)!!
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getString(5)!!
        val column6 = cursor.getLong(6)!!.toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = CursorColumns.requireLong(cursor, 8).toInt()
        val column9 = cursor.getString(9)
        val column10 = cursor.getString(10)
        val column11 = cursor.getString(11)
        val column12 = CursorColumns.requireLong(cursor, 12).toInt()
        val column13 = CursorColumns.requireLong(cursor, 13).toInt()
        val column14 = cursor.getLong(14)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            column9,
            column10,
            column11,
            column12,
            column13,
            column14,
            CursorColumns.longAfter(column14, cursor, 15),
            cursor.getString(16),
            cursor.getString(17)
        )
      }
      17 -> {
        val mapper = target as ColumnMapper11
        val cursor = value as CursorReader
        // Identical to index 20. Column 10 is narrowed to Int and read after the longAfter pair
        // formed by columns 8 and 9.
        val column0 = CursorColumns.checkedLong(cursor, "cursor", 0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = CursorColumns.requireLong(cursor, 5).toInt()
        val column6 = CursorColumns.requireLong(cursor, 6).toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = cursor.getLong(8)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            CursorColumns.longAfter(column8, cursor, 9),
            CursorColumns.requireLong(cursor, 10).toInt()
        )
      }
      18 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        val column0 = cursor.getString(0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getLong(2)
        return mapper.invoke(
            column0,
            column1,
            column2,
            CursorColumns.longAfter(column2, cursor, 3)
        )
      }
      19 -> {
        val mapper = target as ColumnMapper16
        val cursor = value as CursorReader
        // Every column may be null. Columns 4, 13, 14 and 15 are narrowed with ?.toInt(), and
        // columns 5 to 8 stay Long.
        return mapper.invoke(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getLong(4)?.toInt(),
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getLong(7),
            cursor.getLong(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getString(11),
            cursor.getString(12),
            cursor.getLong(13)?.toInt(),
            cursor.getLong(14)?.toInt(),
            cursor.getLong(15)?.toInt()
        )
      }
      20 -> {
        val mapper = target as ColumnMapper11
        val cursor = value as CursorReader
        // Identical to index 17.
        val column0 = CursorColumns.checkedLong(cursor, "cursor", 0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = CursorColumns.requireLong(cursor, 5).toInt()
        val column6 = CursorColumns.requireLong(cursor, 6).toInt()
        val column7 = CursorColumns.requireLong(cursor, 7).toInt()
        val column8 = cursor.getLong(8)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            CursorColumns.longAfter(column8, cursor, 9),
            CursorColumns.requireLong(cursor, 10).toInt()
        )
      }
      21 -> {
        // The type arguments named in this cast are erased too, so it still only checks that
        // target is a Function9.
        val mapper = target as Function9<String, String?, String?, String?, Int, Long?, Long?,
            Long?, Int?, Any>
        val cursor = value as CursorReader
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = CursorColumns.requireLong(cursor, 4).toInt()
        val column5 = cursor.getLong(5)
        // Column 5 goes to longAfter for column 6. Column 8 keeps null through ?.toInt().
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            CursorColumns.longAfter(column5, cursor, 6),
            cursor.getLong(7),
            cursor.getLong(8)?.toInt()
        )
      }
      22 -> {
        val mapper = target as ColumnMapper4
        val cursor = value as CursorReader
        // Identical to indexes 12 and 18.
        val column0 = cursor.getString(0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getLong(2)
        return mapper.invoke(
            column0,
            column1,
            column2,
            CursorColumns.longAfter(column2, cursor, 3)
        )
      }
      23 -> {
        val mapper = target as ColumnMapper12
        val cursor = value as CursorReader
        // Has two longAfter pairs, column 7 to 8 and column 9 to 10, with column 11 narrowed last.
        // The text columns after column 0 may be null.
        val column0 = CursorColumns.checkedString(cursor, "cursor", 0)
        val column1 = cursor.getString(1)
        val column2 = cursor.getString(2)
        val column3 = cursor.getString(3)
        val column4 = cursor.getString(4)
        val column5 = cursor.getString(5)
        val column6 = CursorColumns.requireLong(cursor, 6).toInt()
        val column7 = cursor.getLong(7)
        val column8 = CursorColumns.longAfter(column7, cursor, 8)
        val column9 = cursor.getLong(9)
        return mapper.invoke(
            column0,
            column1,
            column2,
            column3,
            column4,
            column5,
            column6,
            column7,
            column8,
            column9,
            CursorColumns.longAfter(column9, cursor, 10),
            CursorColumns.requireLong(cursor, 11).toInt()
        )
      }
      24 -> {
        // Binds 28 positions from three values: key at 1, 2, 15 and 16; firstText at 3 to 7, 13,
        // 17 and 19 to 23; secondText at 8 to 12, 14, 18 and 24 to 28. Binding is positional, so
        // any change to the statement's placeholder order needs the same change here.
        val query = target as KeyedTextQuery
        val statement = value as SqlStatement
        // Position 1 converts query.key directly. The local key made on the next line carries the
        // same value to positions 2, 15 and 16.
        statement.bindLong(1, query.key.toLong())
        val key = query.key.toLong()
        statement.bindLong(2, key)
        val firstText = query.firstText
        statement.bindString(3, firstText)
        statement.bindString(4, firstText)
        statement.bindString(5, firstText)
        statement.bindString(6, firstText)
        statement.bindString(7, firstText)
        val secondText = query.secondText
        statement.bindString(8, secondText)
        statement.bindString(9, secondText)
        statement.bindString(10, secondText)
        statement.bindString(11, secondText)
        statement.bindString(12, secondText)
        statement.bindString(13, firstText)
        statement.bindString(14, secondText)
        statement.bindLong(15, key)
        statement.bindLong(16, key)
        statement.bindString(17, firstText)
        statement.bindString(18, secondText)
        statement.bindString(19, firstText)
        statement.bindString(20, firstText)
        statement.bindString(21, firstText)
        statement.bindString(22, firstText)
        statement.bindString(23, firstText)
        statement.bindString(24, secondText)
        statement.bindString(25, secondText)
        statement.bindString(26, secondText)
        statement.bindString(27, secondText)
        statement.bindString(28, secondText)
        // Binding branches return Unit, and nothing here executes the statement.
        return Unit
      }
      // Same binding as index 27 and the else branch: the ShelfQuery's variant (the status) widened
      // to Long at position 1.
      25 -> {
        val query = target as ShelfQuery
        val statement = value as SqlStatement
        statement.bindLong(1, query.variant.toLong())
        return Unit
      }
      // BookListQuery's variant (the status) fills the first three positions. limit and offset
      // follow at 4 and 5 without conversion.
      26 -> {
        val query = target as BookListQuery
        val statement = value as SqlStatement
        statement.bindLong(1, query.variant.toLong())
        statement.bindLong(2, query.variant.toLong())
        statement.bindLong(3, query.variant.toLong())
        statement.bindLong(4, query.limit)
        statement.bindLong(5, query.offset)
        return Unit
      }
      27 -> {
        val query = target as ShelfQuery
        val statement = value as SqlStatement
        statement.bindLong(1, query.variant.toLong())
        return Unit
      }
      28 -> {
        val query = target as SelectQuery
        val statement = value as SqlStatement
        // The cast to Int? accepts a null argument, which is then bound as a null Long. An
        // argument of any other type, even a Long, throws ClassCastException.
        val argument = query.argument as Int?
        statement.bindLong(1, argument?.toLong())
        return Unit
      }
      else -> {
        // Any index other than 0 to 28, including a negative one, lands here. It binds target as
        // a ShelfQuery.
        val query = target as ShelfQuery
        val statement = value as SqlStatement
        statement.bindLong(1, query.variant.toLong())
        return Unit
      }
    }
  }
}

// The row factories the branches call, by column count. Type arguments are erased at run time, so
// a cast checks only the arity; the callers pass function references or factory objects.
private typealias ColumnMapper2 = Function2<Any?, Any?, Any>
/**
 * Used by indexes 5, 9, 12, 14, 18 and 22.
 */
private typealias ColumnMapper4 = Function4<Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 7 only.
 */
private typealias ColumnMapper6 = Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 1 only.
 */
private typealias ColumnMapper7 = Function7<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 10. Index 21 casts to its own spelled-out Function9 instead.
 */
private typealias ColumnMapper9 = Function9<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by indexes 0, 13, 17 and 20.
 */
private typealias ColumnMapper11 = Function11<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 23 only.
 */
private typealias ColumnMapper12 = Function12<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 4 only.
 */
private typealias ColumnMapper14 = Function14<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 19 only.
 */
private typealias ColumnMapper16 = Function16<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by indexes 6 and 11, which read different columns into the same arity.
 */
private typealias ColumnMapper17 = Function17<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by indexes 15 and 16.
 */
private typealias ColumnMapper18 = Function18<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
/**
 * Used by index 3, the widest row read here.
 */
private typealias ColumnMapper22 = Function22<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any>
