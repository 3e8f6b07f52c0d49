/*
 * Wraps a single download request so that closing the wrapper, for example at the end of a
 * try-with-resources block, cancels that request through the download manager's preparation-update
 * action.
 */
package app.tts4;

import com.pelnetec.talnenia.tools.download.DownloadManager;
import com.pelnetec.talnenia.tools.download.DrmDownloadRequest;

import java.io.Closeable;

public final class DownloadCloseable implements Closeable {
    public final DrmDownloadRequest $task;

    public DownloadCloseable(DrmDownloadRequest drmDownloadRequest) {
        this.$task = drmDownloadRequest;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        // Passes false as the second cancelTask argument. close keeps no state, so each call sends
        // another cancel for the same task.
        DownloadManager.Companion.getPreparationUpdateAction().cancelTask(this.$task, false);
    }
}
