// Members of app.state CommonUtils.kt that nothing in the app calls, moved out unchanged so the rest of the file
// compiles: refreshSharedSession needs Firebase Sessions' internals (AppInstance, SessionsComponent,
// SharedSessionRepository) and configureLogging a logging library's internals (LogRegistry, SinkRegistry, Hooks)
// that exist nowhere in the project. This file is on build/excluded.txt until those classes exist.
package app.state

import logging.LogConfiguration
import logging.LogRegistry
import logging.LogSink
import platform.AppInstance
import platform.Hooks
import sessions.SessionsComponent
import sessions.SessionsComponentImpl
import sessions.SharedSessionRepository
import sinks.SinkRegistry

lateinit var sharedSessionRepository: SharedSessionRepository

fun refreshSharedSession() {
    // The repository is resolved on the first call. Every exception is swallowed, so a failed
    // lookup leaves it unset and the next call tries again.
    try {
        if (!::sharedSessionRepository.isInitialized) {
            val app = AppInstance.getInstance()
            app.checkNotDeleted()
            sharedSessionRepository = (app.components.get(SessionsComponent::class.java) as SessionsComponentImpl)
                .sharedSessionRepositoryProvider.get()
        }
        // Refresh runs only while the repository reports itself active.
        if (sharedSessionRepository.isActive) {
            sharedSessionRepository.refresh()
            return
        }
    } catch (e: Exception) {
    }
}

fun configureLogging(configuration: LogConfiguration) {
    // Under the registry lock, all sinks and the current logger are dropped before the optional
    // new sink is added. Hooks are refreshed even when logging is disabled.
    synchronized(LogRegistry.lock) {
        val entries = SinkRegistry.entries
        entries.clear()
        LogRegistry.current = null
        if (configuration.enabled) {
            val sink = LogSink(configuration.target, configuration.options)
            val index = entries.nextIndex()
            entries.insert(1) { index to sink }
        }
        Hooks.refresh()
    }
}
