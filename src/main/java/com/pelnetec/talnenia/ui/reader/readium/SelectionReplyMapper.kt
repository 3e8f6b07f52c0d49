/*
 * Converts a parsed selection reply into a snapshot, copying fields across and tagging it with the
 * caller's sequence numbers.
 */
package com.pelnetec.talnenia.ui.reader.readium

/**
 * Maps parsed WebView selection replies to [ReadiumCustomSelectionSnapshot].
 */
object SelectionReplyMapper {
    val jsonParser = ci.g_2()

    /**
     * Returns null if either handle or visibleRects is missing, though an empty rect list still
     * yields a snapshot. activationSeq and requestSeq come from the caller, not from the reply.
     */
    fun parseSelectionReply(
        dto: ReadiumCustomSelectionReplyParser.ReplyDto,
        activationSeq: Int,
        requestSeq: Int,
    ): ReadiumCustomSelectionSnapshot? {
        val startHandle = dto.startHandle ?: return null
        val endHandle = dto.endHandle ?: return null
        val visibleRectsRaw = dto.visibleRects ?: return null
        val visibleRects = visibleRectsRaw.map { it.toRect() }
        // A missing href or selectedText becomes an empty string, while the other optional fields
        // keep null. draggedEndpoint maps only the exact strings start and end, and anything else
        // to null.
        return ReadiumCustomSelectionSnapshot(
            activationSeq = activationSeq,
            requestSeq = requestSeq,
            href = dto.href.orEmpty(),
            selectedText = dto.selectedText.orEmpty(),
            paragraphText = dto.paragraphText,
            textBefore = dto.textBefore,
            textAfter = dto.textAfter,
            startHandle = startHandle.toRect(),
            endHandle = endHandle.toRect(),
            visibleRects = visibleRects,
            isWebHighlightPainted = dto.isWebHighlightPainted,
            isAtLastSelectableCaret = dto.isAtLastSelectableCaret,
            hasNextColumn = dto.hasNextColumn,
            isAtFirstSelectableCaret = dto.isAtFirstSelectableCaret,
            hasPreviousColumn = dto.hasPreviousColumn,
            scrollX = dto.scrollX,
            pageWidth = dto.pageWidth,
            devicePixelRatio = dto.devicePixelRatio,
            draggedEndpoint = when (dto.draggedEndpoint) {
                "start" -> DragEndpoint.START
                "end" -> DragEndpoint.END
                else -> null
            },
        )
    }

    /**
     * Copies x, y, w and h unchanged.
     */
    fun ReadiumCustomSelectionReplyParser.RectDto.toRect(): SelectionCssRect {
        return SelectionCssRect(x = x, y = y, w = w, h = h)
    }
}
