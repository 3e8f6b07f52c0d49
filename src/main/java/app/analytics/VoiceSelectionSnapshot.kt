/*
 * Immutable record of a voice selection's diagnostic context, chapter and optional anchor offset.
 */
package app.analytics

import app.diagnostics2.DiagnosticContext

data class VoiceSelectionSnapshot(
    val context: DiagnosticContext,
    val chapter: Int,
    val anchorOffset: Int?,
)
