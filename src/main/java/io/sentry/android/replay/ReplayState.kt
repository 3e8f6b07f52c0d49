package io.sentry.android.replay

/**
 * The states a session replay passes through (app.integrity.ReplayStateHolder says which moves are
 * allowed). Sentry's replay library keeps its own such enum internal, so the app has this one.
 */
enum class ReplayState {
    INITIAL,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    CLOSED,
}
