/*
 * Tracks one level of a possibly nested transaction on a SqlDriver's database, tied to the thread
 * that created it. end may run only on that thread. Only the outermost level touches the database,
 * committing when the transaction was marked successful and still open, and otherwise rolling
 * back. Every level then restores the driver's thread-local current transaction to its parent.
 */
package db;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.collect.SqlDriver;

public final class Transaction {
    public final SqlDriver database;
    public final Transaction parent;
    public final long threadId;
    public boolean open = true;
    public final ArrayList onCommitCallbacks = new ArrayList();
    public final ArrayList onRollbackCallbacks = new ArrayList();
    public final LinkedHashMap attributes = new LinkedHashMap();
    public boolean successful;

    public Transaction(SqlDriver sqlDriver, Transaction transaction) {
        this.database = sqlDriver;
        this.threadId = Thread.currentThread().getId();
        this.parent = transaction;
    }

    public final void end() {
        boolean z;
        long id = Thread.currentThread().getId();
        long j = this.threadId;
        // Calling end from any other thread throws IllegalStateException.
        if (j != id) {
            throw new IllegalStateException("Transaction objects (`TransactionWithReturn` and `TransactionWithoutReturn`) must be used\nonly within the transaction lambda scope.");
        }
        if (!this.successful || !this.open) {
            z = false;
        } else {
            z = true;
        }
        SqlDriver sqlDriver = this.database;
        Transaction transaction = this.parent;
        // Nested levels leave the outcome to the outermost one. If a child is successful but its
        // parent is not, the parent's end rolls back all the work.
        if (transaction == null && z) {
            sqlDriver.getDatabase().setTransactionSuccessful();
            sqlDriver.getDatabase().endTransaction();
        } else if (transaction == null) {
            sqlDriver.getDatabase().endTransaction();
        }
        // Restored on commit and rollback alike, so the next transaction on this thread nests
        // under the parent, or starts fresh when the parent is null.
        ThreadLocal threadLocal = (ThreadLocal) sqlDriver.getTransactions();
        threadLocal.set(transaction);
    }
}
