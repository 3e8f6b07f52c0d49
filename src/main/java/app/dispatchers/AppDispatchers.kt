package app.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The app's coroutine dispatchers by role: background, io and worker work runs off the main
 * thread (disk and network on the IO pool, computation on the default pool); main, ui and
 * launchContext run on the Android main thread.
 */
object AppDispatchers {
    @JvmStatic
    val background: CoroutineDispatcher get() = Dispatchers.IO

    @JvmStatic
    val io: CoroutineDispatcher get() = Dispatchers.IO

    @JvmStatic
    val worker: CoroutineDispatcher get() = Dispatchers.Default

    @JvmStatic
    val main: CoroutineDispatcher get() = Dispatchers.Main

    @JvmStatic
    val ui: CoroutineDispatcher get() = Dispatchers.Main

    @JvmStatic
    val launchContext: CoroutineDispatcher get() = Dispatchers.Main
}
