package app.diagnostics2;

import java.io.File;

import kotlin.Unit;

/** Members of BackgroundTask that nothing in the app calls (no BackgroundTask(0, ...) call anywhere: callers build only
 * kinds 2 and 3); moved out unchanged: the shard-writer loop needs ShardedLogWriter, whose writer context, ActionRunner,
 * StoreHolder and collect-slot types exist nowhere. */
final class BackgroundTaskPending {
    public final int kind;
    public final Object workQueue;

    public final void run() {
        int kind = this.kind;
        Object workQueue = this.workQueue;
        switch (kind) {
            // Kind 0 runs the shard writer loop on this thread until the writer stops or the
            // thread is interrupted.
            case 0:
                ShardedLogWriter shardedLogWriter = (ShardedLogWriter) workQueue;
                try {
                    // Priority 10 is the platform background level. A failure is reported and
                    // ignored so the loop still runs.
                    android.os.Process.setThreadPriority(10);
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable th) {
                    n8.a_2.n(th);
                }
                ShardStore shardStore = shardedLogWriter.shardStore;
                // Directory setup is done under the store's monitor so other users of shardStore
                // see a complete tree.
                synchronized (shardStore) {
                    if (ShardStore.ensureDirectory(shardStore.root)) {
                        File file = shardStore.root;
                        try {
                            // Every permission is cleared for all users first, then granted to the
                            // owner only, leaving the directory rwx for the owner alone. Reversing
                            // the order would strip the owner's access.
                            file.setReadable(false, false);
                            file.setWritable(false, false);
                            file.setExecutable(false, false);
                            file.setReadable(true, true);
                            file.setWritable(true, true);
                            file.setExecutable(true, true);
                        } catch (Throwable th2) {
                            n8.a_2.n(th2);
                        }
                        // Attachments are created only once the sessions and boot-session
                        // directories exist.
                        if (ShardStore.ensureDirectory(shardStore.sessionsDir) && ShardStore.ensureDirectory(shardStore.bootSessionDir)) {
                            ShardStore.ensureDirectory(shardStore.attachmentsDir);
                        }
                    }
                }
                SaltedHasher saltedHasher = (SaltedHasher) shardedLogWriter.clock.hasher;
                byte[] bArr = saltedHasher.salt;
                // Double-checked: the salt is loaded or created once, under the lock, and later
                // runs reuse the cached value.
                if (bArr == null) {
                    synchronized (saltedHasher.lock) {
                        bArr = saltedHasher.salt;
                        if (bArr == null) {
                            bArr = saltedHasher.loadOrCreateSalt();
                            saltedHasher.salt = bArr;
                        }
                    }
                }
                if (bArr != null) {
                    SaltedHasher.shortHash(bArr, SaltedHasher.EMPTY);
                }
                try {
                    while (!shardedLogWriter.stopped && !Thread.currentThread().isInterrupted()) {
                        shardedLogWriter.serviceRequests();
                    }
                    return;
                } finally {
                    // The finally block runs on every exit, including exceptions. Offering null to
                    // a pending collect slot unblocks any waiter when the loop ends.
                    SessionSlot sessionSlot = (SessionSlot) shardedLogWriter.pendingCollect.getAndSet(null);
                    if (sessionSlot != null) {
                        sessionSlot.offer(null);
                    }
                }
        }
    }
}
