package app.backends

/** The backends events can be sent to, by name. */
interface BackendRegistry
