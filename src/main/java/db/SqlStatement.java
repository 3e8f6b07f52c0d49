/*
 * Prepared-statement contract: nullable bind methods by parameter index, execute, a query
 * returning a CursorReader, and close.
 */
package db;

import com.squareup.sqldelight.db.SqlPreparedStatement;

public interface SqlStatement extends SqlPreparedStatement {
    CursorReader executeQuery();

    void bindLong(int i, Long l);

    void bindDouble(int i, Double d);

    void close();

    void execute();

    void bindString(int i, String str);
}
