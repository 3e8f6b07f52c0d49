package reader

import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A pool of [threads] worker threads that runs download tasks; [close] stops it. */
class EngineVoice(threads: Int) : Closeable {
    private val executor: ExecutorService = Executors.newFixedThreadPool(threads)

    fun execute(task: Runnable) = executor.execute(task)

    override fun close() {
        executor.shutdownNow()
    }
}
