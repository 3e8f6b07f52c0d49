/*
 * Pairs a triggering data row with whether the chapter changed, compared by value.
 */
package app.analytics

import app.compose.DataRow

data class ReaderLanding(
    val trigger:        DataRow,
    val isChapterChanged: Boolean,
)
