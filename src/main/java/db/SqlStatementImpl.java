package db;

import sqlite.BindableStatement;
import sqlite.CompiledStatement;

/**
 * Adapts a CompiledStatement to SqlStatement. Null strings and longs are bound as SQL NULL;
 * query() is not supported and always throws.
 */
public final class SqlStatementImpl implements SqlStatement {
    public final CompiledStatement statement;

    public SqlStatementImpl(CompiledStatement statement) {
        this.statement = statement;
    }

    @Override // db.SqlStatement
    public final CursorReader query() {
        throw new UnsupportedOperationException();
    }

    @Override // db.SqlStatement
    public final void bindLong(int i, Long l) {
        // A null Long becomes bindNull, so the column stores NULL rather than 0.
        BindableStatement bindable = this.statement;
        if (l == null) {
            bindable.bindNull(i);
        } else {
            bindable.bindLong(l, i);
        }
    }

    @Override // db.SqlStatement
    public final void bindDouble(int i, Double d) {
        this.statement.bindDouble(i, d);
    }

    /**
     * Any Throwable from the statement, checked or not, reaches the caller unchanged and
     * undeclared.
     */
    @Override // db.SqlStatement
    public final void close() {
        try {
            this.statement.close();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override // db.SqlStatement
    public final void reset() {
        this.statement.execute();
    }

    @Override // db.SqlStatement
    public final void bindString(int i, String str) {
        BindableStatement bindable = this.statement;
        // A null String is bound as SQL NULL rather than passed to bindString.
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
