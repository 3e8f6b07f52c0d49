package app.scheduling

import app.backends.BackendRegistry
import app.persistence.EventRepository
import app.persistence.EventStoreConfig

/** Schedules transport events: stores them and has the work scheduler upload them. */
class DefaultScheduler(
    val repository: EventRepository,
    val registry: BackendRegistry,
    val storeConfig: EventStoreConfig,
    val schedulerConfig: SchedulerConfig,
    val initializer: WorkInitializer,
)
