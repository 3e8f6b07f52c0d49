/*
 * Immutable value grouping SSO and history counts with Google entry availability and optional
 * conditions.
 */
package app.analytics

import app.login.GoogleEntryConditions

internal data class Snapshot(
    val ssoCount: Int,
    val historyCount: Int,
    val googleAvailable: Boolean,
    val googleConditions: GoogleEntryConditions?
)
