/*
 * Builds a NoteEntity for a selected text on one resource href. The resource's legacy content is
 * loaded, TextMatcher locates the selection in it, and the resulting range is passed through
 * b4_2.l to give the stored start and end offsets and the saved text. When the content is missing
 * or no range is found, an error event goes to host through ReadiumReaderActivity.writeBack and
 * null is returned.
 */
package app.callbacks2

import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.ErrorEvents
import com.pelnetec.talnenia.ui.reader.readium.LegacyTextOffsetMapper
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.constants.ColorOption
import app.diagnostics2.DiagnosticContext
import com.pelnetec.talnenia.entity.NoteEntity
import app.locator.TextMatcher
import v9.Logger2

class SelectionSaveCoroutine(
                    private val resource: LegacyTextOffsetMapper,
                    private val href: String,
                    private val text: String,
                    private val value: Int?,
                    private val activity: ReadiumReaderActivity,
                    private val selectionKey: String,
                    private val session: String,
                    private val host: DiagnosticContext,
                    private val label: Int,
                    private val callback: ColorOption,
) {
    suspend operator fun invoke(): NoteEntity? {
        val legacyContent = resource.ensureLoaded(href)
        if (legacyContent == null) {
            // The event carries the selection length and the reason legacy_unavailable.
            ReadiumReaderActivity.writeBack(host, ErrorEvents.invalidSelectionFields(text.length, 8, value, "legacy_unavailable"))
            return null
        }

        val locateResult = TextMatcher.locateHighlight(
            legacyContent,
            selectionKey,
            text,
            resource.segmentsFor(href),
            resource.offsetMapFor(href),
            session,
            value,
            activity::normalizeChineseCharForMatch,
            resource.anchorsFor(href)
        )
        // These three values are only used in the failure log and event below.
        val startIndex = locateResult.candidateStrippedOffset
        val endIndex = locateResult.domOffsetHint
        val reason = locateResult.reason
        val range = locateResult.range
        if (range == null) {
            Logger2.log("ReadiumReaderActivity", "[READER] 选区写回定位失败放弃保存 href=" + href + " len=" + text.length + " reason=" + reason.diagnosticValue + " hint=" + endIndex + " candidate=" + startIndex)
            ReadiumReaderActivity.writeBack(host, ErrorEvents.locateFailure(text.length, endIndex, startIndex, reason.diagnosticValue))
            return null
        }

        val safeStart = b4_2.l(range.first, 0, legacyContent.length)
        val safeEnd = b4_2.l(range.last, safeStart, legacyContent.length)
        // This local text shadows the constructor's text: from here on it is the substring of the
        // loaded content, not the selection passed in.
        val text = legacyContent.substring(safeStart, safeEnd)
        return NoteEntity().apply {
            bookId = activity.bookId
            this.href = this@SelectionSaveCoroutine.href
            // indexOf gives -1 when href is absent, so a missing href or a null list both yield
            // index 0.
            resourceIndex = activity.hrefIndex()?.indexOf(this@SelectionSaveCoroutine.href)?.takeIf { it >= 0 } ?: 0
            resourceLabel = activity.resourceLabelFor(this@SelectionSaveCoroutine.href)
            startOffset = safeStart
            endOffset = safeEnd
            selectedText = text
            this.label = this@SelectionSaveCoroutine.label
            colorOption = callback
        }
    }
}
