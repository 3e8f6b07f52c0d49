/*
 * Saves the edited selection as a note on the IO dispatcher, remembers its mark type, then either
 * reloads the chapter or flags a navigate-time restore before re-applying the mark; when no note
 * results, it restores the page state if asked and ends loading.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.constants.ColorOption
import app.diagnostics2.DiagnosticContext
import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2 as AppLogger
import app.epub.ValueDispatcher

/**
 * 选区写回的三处分支：
 * 1. activeNote 带文本 → 写入样式后直接复用
 * 2. 否则推导新的选区快照再解析
 * 3. 解析结果仍为 null → 旧基准无匹配，放弃并结束 loading
 */
internal suspend fun ReadiumReaderActivity.restoreSelection(
    activeNote: NoteEntity?,
    markType: ColorOption,
    style: Int,
    locator: DiagnosticContext,
    restoreOnNavigate: Boolean,
    webView: WebView,
) {
    // A note whose text is null or empty takes the snapshot path; otherwise the IO write runs
    // inside apply, so the note is saved before it is reused.
    val note = activeNote?.takeIf { !it.text.isNullOrEmpty() }?.apply {
        this.markType = markType
        this.style = style
        withContext(Dispatchers.IO) { NoteRepository.getInstance().write(this@apply, locator) }
    } ?: run {
        // A null snapshot makes run yield null, skipping resolution and ending in the failure
        // branch.
        val restoreSnapshot = buildSelectionRestoreSnapshot(style, markType, locator) ?: return@run null
        withContext(Dispatchers.IO) {
            resolveAndUpsertSelectionRestore(restoreSnapshot, locator)
        }
    }

    if (note != null) {
        textSelectMenu?.setNoteEntity(note)
        ValueDispatcher.getAppConfig().write("LastMarkType", markType.value)
        // With the position page open, restoreOnNavigate selects the three-flag reload; otherwise
        // the navigator is flagged and asked to change page.
        if (pageState.isPositionPageOpen) {
            if (restoreOnNavigate) {
                reloadChapter(true, false, true)
            } else {
                reloadChapter(true)
            }
        } else {
            isRestoreOnNavigate = true
            pageNavigator?.changePageNavigate()
        }
        if (restoreOnNavigate) {
            // The scroll target falls back to "note-<id>" when the note text is null or empty.
            val marker = (note.text ?: "").ifEmpty { "note-${note.id}" }
            restoreMark(
                href = note.href,
                onRestored = { scrollToMarker(webView, marker) },
                onFinished = { clearTextSelection(webView) },
                locator = locator,
            )
        } else {
            restoreMark(href = note.href, locator = locator)
        }
        AppLogger.d("ReadiumReaderActivity", "[READER] 选区写回 href=${note.href} style=$style len=${note.quote.length}")
    } else {
        if (restoreOnNavigate) restoreWebPageState(webView)
        AppLogger.w("ReadiumReaderActivity", "[READER] 选区写回定位失败，放弃（旧基准无匹配）")
        dismissLoading()
    }
}
