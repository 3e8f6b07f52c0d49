/*
 * Pairs an integrity level decision with the reasons behind it.
 */
package app.integrity

data class ProtectedBookRiskAssessment(
  val decision: IntegrityLevel,
  val reasons: Set<Reason>,
)
