package app.callbacks2

import app.config.ConfigSource
import app.coroutines.CoroutineDelays

/**
 * Returns without loading when the owner is disabled or has no collector.
 */
internal suspend fun refreshViewport(page: ConfigSource, position: Long, owner: WidgetVersionEntity) {
    if (!owner.enabled) return
    val collector = owner.collector ?: return
    // coroutineScope returns only after loadPage and its watchdog job have finished.
    CoroutineDelays.coroutineScope { loadPage(page, collector, owner, position) }
}
