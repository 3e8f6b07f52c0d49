package threading

import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The threads the download tasks run on: up to [size] at once, idle threads end after a minute.
 * close() stops taking tasks and interrupts the running ones.
 */
class DownloadPool(size: Int) : Closeable {
    private val count = AtomicInteger()

    val executor: ExecutorService = ThreadPoolExecutor(
        size, size, 60L, TimeUnit.SECONDS, LinkedBlockingQueue(),
    ) { runnable -> Thread(runnable, "download-" + count.incrementAndGet()) }.apply {
        allowCoreThreadTimeOut(true)
    }

    override fun close() {
        executor.shutdownNow()
    }
}
