package app.integrity

/** Immutable runtime assessment used for startup decisions. */
internal data class Verdict(
    val decision: RuntimeRestrictionDecision,
    val environment: RuntimeRestrictionEnvironment,
    val sdkInt: Int,
)
