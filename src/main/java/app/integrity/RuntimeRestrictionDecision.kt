/*
 * Holds the restriction state and stage, plus observed and legacyInterceptorFailed flags.
 */
package app.integrity

internal data class RuntimeRestrictionDecision(
  val state: RestrictionState,
  val stage: RestrictionStage,
  val observed: Boolean,
  val legacyInterceptorFailed: Boolean?,
)
