/*
 * Forwards each bind to the wrapped SupportSQLiteStatement with the index unchanged. SupportSQLite
 * parameter indexes start at 1, so callers pass 1 for the first placeholder. A null long, double,
 * string or byte array each becomes bindNull. Bindings stay on the statement until they are
 * replaced, so a statement can be bound again and executed again.
 */
package db;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Adapts a SupportSQLiteStatement to SqlStatement. Null strings and longs are bound as SQL NULL;
 * query() is not supported and always throws.
 */
public final class SqlStatementImpl implements SqlStatement {
    public final SupportSQLiteStatement statement;

    public SqlStatementImpl(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    @Override // db.SqlStatement
    public final CursorReader executeQuery() {
        throw new UnsupportedOperationException();
    }

    @Override // db.SqlStatement
    public final void bindLong(int i, Long l) {
        SupportSQLiteProgram bindable = this.statement;
        if (l == null) {
            bindable.bindNull(i);
        } else {
            // The Long is auto-unboxed here, which is safe only because null was handled above.
            bindable.bindLong(i, l);
        }
    }

    @Override // db.SqlStatement
    public final void bindDouble(int i, Double d) {
        if (d == null) {
            this.statement.bindNull(i);
        } else {
            this.statement.bindDouble(i, d);
        }
    }

    @Override // db.SqlStatement
    public final void close() {
        try {
            this.statement.close();
        } catch (Throwable th) {
            // Any Throwable from close is rethrown unchanged without being declared.
            throw sneakyThrow(th);
        }
    }

    @Override // db.SqlStatement
    public final void execute() {
        // Runs the statement for its effect only; the result of a non-query statement is not
        // returned.
        this.statement.execute();
    }

    @Override // com.squareup.sqldelight.db.SqlPreparedStatement
    public final void bindBytes(int i, byte[] bytes) {
        if (bytes == null) {
            this.statement.bindNull(i);
        } else {
            this.statement.bindBlob(i, bytes);
        }
    }

    @Override // db.SqlStatement
    public final void bindString(int i, String str) {
        SupportSQLiteProgram bindable = this.statement;
        if (str == null) {
            bindable.bindNull(i);
        } else {
            bindable.bindString(i, str);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
