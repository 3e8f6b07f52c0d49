/*
 * Describes a publication's chapter list and layout and turns it into a compact JSON string on
 * first use. TtsSettings stores that string and parses it back into the same shape.
 */
package tts2

import org.json.JSONArray
import org.json.JSONObject

data class TtsPublicationSnapshot(
    val accountScope: String,
    val contentSignature: String,
    val isFixedLayout: Boolean,
    val chapters: ArrayList<TtsChapterReference>
) {
    // JSON form stored in the settings; chapters are [href, title, canvasWidth, canvasHeight] arrays
    val serialized: Lazy<String> = lazy {
        val chapterArray = JSONArray()
        chapters.forEach { chapter ->
            chapterArray.put(
                JSONArray()
                    .put(chapter.href)
                    .put(chapter.title)
                    .put(chapter.canvasWidth)
                    .put(chapter.canvasHeight)
            )
        }
        // The keys account, content, fixed and chapters must match the names that
        // loadActiveSessionSnapshot reads, or the stored publication parses to null.
        JSONObject()
            .put("account", accountScope)
            .put("content", contentSignature)
            .put("fixed", isFixedLayout)
            .put("chapters", chapterArray)
            .toString()
    }
}
