/*
 * Turns a stored note or bookmark position into a locator, navigates to it, and may start
 * restoring the note's text selection. Locator building runs on the IO dispatcher and reports
 * extra offsets through setter lambdas into local variables. Navigation, the restore launch and
 * logging use those values afterwards. Diagnostics are recorded only when a diagnostic context is
 * given.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.lifecycle.lifecycleScope
import diagnosticfields.NoteJumpPlanFields
import app.diagnostics2.DiagnosticContext
import diagnostics.readerDiagnostics
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import v9.Logger2

internal suspend fun ReadiumReaderActivity.noteJumpCoroutine(
  diagnosticContext: DiagnosticContext?,
  session: ReaderSession,
  link: i00.s,
  pathIndex: Int,
  storedOffset: Int,
  publication: i00.j0_2,
  storedLength: Int,
  noteText: String,
) {
  // -1, or null for resolvedOffset, means the builder did not report that value; the lambdas below
  // overwrite these locals.
  var fallbackOffset = -1
  var anchoredOffset = -1
  var legacyLength = -1
  var resolvedOffset: Int? = null
  val locator = withContext(Dispatchers.IO) {
    buildLocatorFromTocEntryCoroutine(
      publication = publication,
      link = link,
      storedOffset = storedOffset,
      storedLength = storedLength,
      noteText = noteText,
      fallbackOffsetOut = { fallbackOffset = it },
      legacyLengthOut = { legacyLength = it },
      resolvedOffsetOut = { resolvedOffset = it },
      anchoredOffsetOut = { anchoredOffset = it },
    )
  }

  // Without a locator there is nothing to navigate to, so the jump, the diagnostics and the
  // selection restore are all skipped.
  if (locator == null) {
    ReadiumReaderActivity.logNoteJumpSkipped("locator_missing", diagnosticContext)
    return
  }

  val text = locator.text
  markJumpReason("path_offset_jump")
  if (diagnosticContext != null) {
    readerDiagnostics.record(
      "reader.note_jump.plan",
      diagnosticContext,
      NoteJumpPlanFields(storedOffset, storedLength, resolvedOffset, legacyLength, locator),
    )
  }

  navigateToLocator(
    diagnosticContext,
    session,
    locator,
    NoteJumpNavigationCallback(session, locator, 2),
  )

  // The restore uses the anchored offset when text anchoring succeeded; the fallback offset is
  // used only when a diagnostic context is present. For example, anchoredOffset=-1,
  // fallbackOffset=40 and a non-null context restore at 40 with expectTextAnchor=false, while a
  // null context starts no restore.
  val textAnchored = anchoredOffset >= 0
  if (textAnchored || (diagnosticContext != null && fallbackOffset >= 0)) {
    val href = link.a.a.toString()
    val offset = if (textAnchored) anchoredOffset else fallbackOffset
    // UNDISPATCHED runs the restore on the calling thread until it first suspends; the job is kept
    // in selectionRestoreJob.
    selectionRestoreJob = lifecycleScope.launch(AppDispatchers.main, CoroutineStart.UNDISPATCHED) {
      restoreNoteSelection(
        diagnosticContext = diagnosticContext,
        offset = offset,
        href = href,
        expectTextAnchor = textAnchored,
        locator = locator,
      )
    }
  }

  val progression = locator.locations.progression
  val textAnchor = text.highlight != null
  val loggedOffset = resolvedOffset ?: -1
  val quoteLength = text.highlight?.length ?: 0
  val beforeLength = text.before?.length ?: 0
  Logger2.info(
    "ReadiumReaderActivity",
    "[READER] \u7b14\u8bb0/\u4e66\u7b7e\u8df3\u8f6c pathIndex=$pathIndex storedOffset=$storedOffset resolvedProgression=$progression " +
      "textAnchor=$textAnchor resolvedOffset=$loggedOffset legacyLen=$legacyLength quoteLen=$quoteLength beforeLen=$beforeLength",
  )
}
