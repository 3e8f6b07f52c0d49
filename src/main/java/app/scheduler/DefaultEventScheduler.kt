package app.scheduler

import app.transport.SendContext
import java.util.concurrent.Executor

/** Schedules events on [executor]; each one is handed to [store] for its send context. */
class DefaultEventScheduler(val executor: Executor, val store: (SendContext, Any?) -> Unit)
