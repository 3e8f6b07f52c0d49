package app.persistence

import app.backends.BackendRegistry
import app.runtime.RuntimeContext
import app.scheduling.WorkScheduler
import app.timing.TimeSource

/** Uploads stored events to their backends. */
class Uploader(
    val context: RuntimeContext,
    val registry: BackendRegistry,
    val workScheduler: WorkScheduler,
    val guard: SynchronizationGuard,
    val clock: TimeSource,
)
