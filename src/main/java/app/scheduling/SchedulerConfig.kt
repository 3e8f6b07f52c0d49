package app.scheduling

/** Delays and flags of the upload scheduling. */
interface SchedulerConfig
