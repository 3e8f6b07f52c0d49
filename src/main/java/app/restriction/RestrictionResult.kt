package app.restriction

/** Outcome of the startup filter: the app may run, is blocked, or is restricted by one check. */
sealed interface RestrictionResult

data object Allowed : RestrictionResult

data object Blocked : RestrictionResult

data class Restricted(val check: StartupCheck) : RestrictionResult
