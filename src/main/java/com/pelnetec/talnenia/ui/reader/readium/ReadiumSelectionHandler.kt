/*
 * Answers the reader's selection callbacks for ReadiumReaderActivity, reading the selected text,
 * verse and surrounding text from the activity at call time. buildSelection turns that state into
 * a correction request with a trimmed text context. onSelectionColor logs the chosen color, then
 * either launches the coloring on the main thread or starts login when there is no signed-in
 * session.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.read.ReaderSelectionListener
import app.constants.ColorOption
import app.dispatchers.AppDispatchers
import app.tts4.SdkInitializer
import app.diagnostics2.LoggerHolder
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.entity.feedback.CorrectionParamsEntity
import feedback.CorrectionTextContextEntity
import feedback.SelectionTextNormalizer
import kotlinx.coroutines.launch
import com.pelnetec.talnenia.ui.reader.readium.LoginGate as LoginGateDecision

internal class ReadiumSelectionHandler(
    private val activity: ReadiumReaderActivity,
) : ReaderSelectionListener {
    /**
     * selectedText keeps the activity-normalized text; the context strings go through the
     * activity's normalization and then SelectionTextNormalizer.
     */
    override fun buildSelection(text: String): CorrectionParamsEntity {
        val source = activity.normalizeSelectionText(text)
        val correctionParams = CorrectionParamsEntity()
        correctionParams.selectedVerse = activity.selectedVerse
        correctionParams.selectedVerseBookId = activity.selectedVerseBookId
        correctionParams.selectedText = source
        // Becomes an empty string when the publication or any step of the chain is null.
        correctionParams.selectedTranslationCode =
            activity.publication?.manifest?.metadata?.translation?.code().orEmpty()
        val precedingText = activity.selectionPrefixText?.let { selection ->
            activity.normalizeSelectionText(selection)
        }
        val followingText = activity.selectionSuffixText?.let { selection ->
            activity.normalizeSelectionText(selection)
        }
        val quote = SelectionTextNormalizer.normalize(source).ifEmpty {
            SelectionTextNormalizer.normalize(source)
        }
        // If the quote normalizes to empty, textContext is null while selectedText is still set. A
        // 75-character prefix keeps its last 60 characters behind a leading ellipsis, and a
        // 60-character suffix is kept whole.
        correctionParams.textContext = if (quote.isNotEmpty()) {
            // Context on either side of the quote is cut to 60 characters and marked with an ellipsis.
            val prefix = SelectionTextNormalizer.normalize(precedingText)
                .takeIf { it.isNotEmpty() }
                ?.let { if (it.length > 60) "\u2026" + it.takeLast(60) else it }
            val suffix = SelectionTextNormalizer.normalize(followingText)
                .takeIf { it.isNotEmpty() }
                ?.let { if (it.length > 60) it.take(60) + "\u2026" else it }
            CorrectionTextContextEntity(prefix, quote, suffix)
        } else {
            null
        }
        return correctionParams
    }

    override fun onSelectionColor(color: ColorOption, entity: NoteEntity?): Boolean {
        val readerContext = activity.diagnosticContext(
            activity.diagnosticSession,
            "selection",
        )
        LoggerHolder.instance.captureWithContext("reader.selection.accepted", readerContext) {
            it["e_color"] = color.name
        }
        // The session is checked on every call, so a sign-out since the last selection leads to
        // the login path.
        val loginDecision = if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            LoginGateDecision.EXECUTE_NOW
        } else {
            LoginGateDecision.REQUEST_LOGIN
        }
        return when (loginDecision) {
            LoginGateDecision.EXECUTE_NOW -> {
                // Only LINE_ORANGE selects line type 1; every other color uses 0.
                val lineType = if (color == ColorOption.LINE_ORANGE) 1 else 0
                // The web view is taken before launching, so the coloring targets the view that
                // was current at the call, even if it changes before the coroutine runs.
                val webView = activity.currentWebView()
                val noteId = entity?.dataId
                // Restoring applies only to selections without an existing note id, and it is read
                // now, before the coloring starts.
                val restoreSelection =
                    noteId.isNullOrEmpty() && activity.selectionController.isRestoringSelection
                // Coloring works on the reader's views, on the main thread in the activity's
                // lifecycle scope, so it is cancelled when the activity is destroyed.
                activity.lifecycleScope.launch(AppDispatchers.main) {
                    activity.applySelectionColor(entity, color, lineType, readerContext, restoreSelection, webView)
                }
                // True means the coloring was scheduled, not that it has finished.
                true
            }

            LoginGateDecision.REQUEST_LOGIN -> {
                // Nothing is colored on this path, and false is returned.
                SSOLoginActivity.startLogin(activity)
                false
            }
        }
    }
}
