package app.integrity

/** Outcome of the app's start. */
internal sealed interface StartupResult
