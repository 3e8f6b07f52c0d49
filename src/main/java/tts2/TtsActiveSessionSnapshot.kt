/*
 * Holds what is needed to resume a text-to-speech session: the book and file, the chapter and
 * sentence position with its offsets, trial limits, shelf state and publication layout.
 */
package tts2

data class TtsActiveSessionSnapshot(
    val resourceId: String,
    val fileId: String?,
    val filePath: String?,
    val bookTitle: String,
    val bookCover: String?,
    val chapterIndex: Int,
    val chapterTitle: String,
    val sentenceIndex: Int,
    val sentenceStartOffset: Int,
    val sentenceEndOffset: Int,
    val isTrial: Boolean,
    val trialProductId: Long,
    val trialProductType: Int,
    val lastVisibleTrialChapterIndex: Int,
    val bookAuthor: String?,
    val inShelf: Boolean,
    val publication: TtsPublicationSnapshot?
)
