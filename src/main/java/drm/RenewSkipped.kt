package drm

/** The request no longer belongs to the current user or epoch, so nothing was fetched or stored. */
data object RenewSkipped : RenewOutcome
