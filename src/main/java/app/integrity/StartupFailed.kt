package app.integrity

/** Startup outcome carrying the restriction stage that stopped it. */
internal data class StartupFailed(val stage: RestrictionStage) : StartupResult
