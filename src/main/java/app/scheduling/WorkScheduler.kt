package app.scheduling

/** Schedules an upload of the stored events. */
interface WorkScheduler
