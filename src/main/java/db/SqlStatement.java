package db;

/**
 * Bind methods accept null for SQL NULL; indices follow the statement's parameter numbering.
 */
public interface SqlStatement {
    CursorReader query();

    void bindLong(int i, Long l);

    void bindDouble(int i, Double d);

    void close();

    void reset();

    void bindString(int i, String str);
}
