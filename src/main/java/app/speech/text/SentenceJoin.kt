package app.speech.text

internal data class SentenceJoin(
    val sentence: SentenceInfo,
    val nextStartOffset: Int,
    val nextEndOffset: Int,
    val boundaryTextOffset: Int
) {
    // Scales the elapsed time by the share of non-whitespace characters after the boundary offset
    fun estimateDuration(endTime: Long, startTime: Long): Long {
        // Example: 1000 ms elapsed, 10 non-blank chars, 4 of them after the boundary gives 400 ms.
        // The floor of 1 avoids division by zero.
        val elapsedTime = (endTime - startTime).coerceAtLeast(0L)
        val newTextLength = sentence.text.drop(boundaryTextOffset).count { !it.isWhitespace() }
        val sentenceLength = sentence.text.count { !it.isWhitespace() }.coerceAtLeast(1)
        return elapsedTime * newTextLength / sentenceLength
    }
}
