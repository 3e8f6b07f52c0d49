/*
 * Owns a set of snapshot shards and the reader behind them, and releases them together. close does
 * its work only once, closing each shard's input stream and then the reader.
 */
package app.diagnostics2;

import com.pelnetec.talnenia.ui.reader.readium.ResourceCloser;

import app.result.Results;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;


public final class ResourceHandle implements AutoCloseable {
    public final ArrayList entries;
    public final AtomicBoolean closed = new AtomicBoolean();
    public final int count;
    public final ResourceCloser reader;
    public final long sessionId;

    public ResourceHandle(long sessionId, ArrayList entries, int count, ResourceCloser reader) {
        this.sessionId = sessionId;
        this.entries = entries;
        this.count = count;
        this.reader = reader;
    }

    @Override
    public final void close() {
        // Only the one call that flips the flag from false to true does the closing, even across
        // threads; later calls return at once.
        if (this.closed.compareAndSet(false, true)) {
            Iterator<SnapshotShard> it = this.entries.iterator();
            while (it.hasNext()) {
                SnapshotShard entry = it.next();
                try {
                    entry.getInput().close();
                    Unit unit = Unit.INSTANCE;
                } catch (Throwable throwable) {
                    // A failing close is wrapped and dropped, so the remaining shards and the
                    // reader still get closed.
                    Results.failure(throwable);
                }
            }
            try {
                this.reader.close();
                Unit unit2 = Unit.INSTANCE;
            } catch (Throwable throwable2) {
                Results.failure(throwable2);
            }
        }
    }
}
