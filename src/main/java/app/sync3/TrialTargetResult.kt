/*
 * Pairs a nullable selected version with a flag that says whether the app needs an upgrade.
 */
package app.sync3

data class TrialTargetResult(
    val selectedVersion: Int?,
    val needUpgradeApp: Boolean
)
