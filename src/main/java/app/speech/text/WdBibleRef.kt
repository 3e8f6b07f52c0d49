/*
 * Holds bookUsfm, a chapter, and a nullable verse, end chapter and end verse.
 */
package app.speech.text

internal data class WdBibleRef(
    val bookUsfm: String,
    val chapter: Int,
    val verse: Int?,
    val endChapter: Int?,
    val endVerse: Int?
)
