/*
 * Wraps a DatabaseOpenHelper so the readable and writable databases are each built once, on first
 * request, through synchronized lazies. The name, write-ahead logging and close pass straight to
 * the wrapped helper. The static factory returns a helper that is already a g_2 unchanged, so
 * wrapping twice adds no second layer.
 */
package io.sentry.android.sqlite;

import app.alipay.ReaderUtilsKt;
import deferred.Lazy2;
import java.io.IOException;
import logging.Database;
import logging.DatabaseOpenHelper;

public final class g_2 implements DatabaseOpenHelper {
    public final DatabaseOpenHelper a;
    public final Lazy2 c;
    public final SdkRepository b;
    public final Lazy2 d;

    public static final DatabaseOpenHelper b(DatabaseOpenHelper delegate) {
        return delegate instanceof g_2 ? delegate : new g_2(delegate);
    }

    public g_2(DatabaseOpenHelper delegate) {
        this.a = delegate;
        this.b = new SdkRepository(delegate.getDatabaseName(), 0);
        // The readable lazy uses f_2 kind 1 and the writable one uses kind 0, and later calls
        // return the same cached Database.
        this.c = ReaderUtilsKt.createSynchronizedLazy(new f_2(this, 1));
        this.d = ReaderUtilsKt.createSynchronizedLazy(new f_2(this, 0));
    }

    @Override
    public final Database getReadableDatabase() {
        return (Database) this.c.getValue();
    }

    @Override
    public final Database getWritableDatabase() {
        return (Database) this.d.getValue();
    }

    @Override
    public final String getDatabaseName() {
        return this.a.getDatabaseName();
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        this.a.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public final void close() throws IOException {
        this.a.close();
    }
}
