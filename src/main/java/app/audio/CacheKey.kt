/*
 * Value key whose equality and hash cover all six fields.
 */
package app.audio

data class CacheKey(
    val chapterIndex: Int,
    val sentenceIndex: Int,
    val voiceId: String?,
    val modelId: String,
    val speedKey: String?,
    val textHash: String,
)
