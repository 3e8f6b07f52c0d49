/*
 * Delays opening the underlying stream until the first read, then calls opener once and caches the
 * stream it returns. Every method is synchronized, so concurrent readers cannot open it twice. Any
 * read after close throws IOException, and a second close does nothing.
 */
package app.diagnostics2

import app.tasks.ActionRunner
import java.io.IOException
import java.io.InputStream

class LazySnapshotInputStream(private val opener: ActionRunner) : InputStream() {
    private var stream: InputStream? = null
    private var closed = false

    @Synchronized
    override fun read(): Int {
        if (closed) throw IOException("快照分片已关闭")
        return (stream ?: (opener.invoke() as InputStream).also { stream = it }).read()
    }

    @Synchronized
    override fun read(bytes: ByteArray, offset: Int, length: Int): Int {
        if (closed) throw IOException("快照分片已关闭")
        return (stream ?: (opener.invoke() as InputStream).also { stream = it }).read(bytes, offset, length)
    }

    @Synchronized
    override fun close() {
        if (closed) return
        closed = true
        // If nothing was ever read, opener is never invoked and there is nothing to close.
        stream?.close()
    }
}
