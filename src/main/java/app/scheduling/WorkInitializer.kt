package app.scheduling

/** Reschedules pending uploads when the runtime starts. */
interface WorkInitializer
