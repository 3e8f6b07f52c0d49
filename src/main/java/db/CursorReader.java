/*
 * Adapts an Android Cursor to the SqlDelight cursor interface. Each getter first checks for SQL
 * NULL and returns null, not 0 or empty, and boxes numbers as Long or Double. Columns are
 * addressed by the cursor's zero-based index. close closes the wrapped cursor.
 */
package db;

import android.database.Cursor;

import com.squareup.sqldelight.db.SqlCursor;

import java.io.Closeable;

public final class CursorReader implements Closeable, SqlCursor {
    public final Cursor cursor;

    public CursorReader(Cursor result) {
        this.cursor = result;
    }

    @Override // com.squareup.sqldelight.db.SqlCursor
    public final boolean next() {
        // The cursor starts before the first row, so next must be called once before any getter;
        // it returns false past the last row.
        return this.cursor.moveToNext();
    }

    @Override // com.squareup.sqldelight.db.SqlCursor
    public final byte[] getBytes(int index) {
        Cursor cursor = this.cursor;
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getBlob(index);
    }

    public final Double getDouble(int index) {
        Cursor cursor = this.cursor;
        if (cursor.isNull(index)) {
            return null;
        }
        return Double.valueOf(cursor.getDouble(index));
    }

    @Override // java.io.Closeable
    public final void close() {
        this.cursor.close();
    }

    public final String getString(int index) {
        Cursor cursor = this.cursor;
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }

    public final Long getLong(int index) {
        Cursor cursor = this.cursor;
        if (cursor.isNull(index)) {
            return null;
        }
        return Long.valueOf(cursor.getLong(index));
    }
}
