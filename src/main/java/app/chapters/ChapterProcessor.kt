/*
 * Runs each chapter title and each passage title and content through the given transform, then
 * strips marker sequences from passage content. Every chapter is appended to one shared output
 * list, followed by its own passages. reset puts output and the other fields back to their
 * starting values.
 */
package app.chapters

import app.reader5.MappedTextTransform
import search.entity.Chapter
import search.entity.Passage

class ChapterProcessor(val transform: MappedTextTransform) {
    var position = 0
    var output = ArrayList<Any>()

    fun processChapters(chapters: List<Chapter>) {
        for (chapter in chapters) {
            val title = chapter.title
            val passages = chapter.passages
            chapter.title = transform(title)
            val list = output.also { o -> o.add(chapter) }
            for (passage in passages) {
                passage.content = transform(passage.content)
                passage.title = transform(passage.title)
                var text = passage.content
                // strip the markers until none are left
                while (true) {
                    // One pass can leave a new marker where pieces meet: "}}}}}}{{{{{{" becomes
                    // "}}}{{{", and only the second pass empties it.
                    val v = MARKER_PATTERN.replace(text, "")
                    if (v == text) {
                        break
                    }
                    text = v
                }
                passage.content = text
            }
            list.addAll(passages)
        }
    }

    var chapterIndex = -1
    var level = 1
    var maxLevel = 99
    var enabled = true
    var prefix = ""
    var offset = -1

    fun reset() {
        output = ArrayList<Any>()
        chapterIndex = -1
        level = 1
        maxLevel = 99
        enabled = true
        prefix = ""
        offset = -1
        position = 0
    }

    companion object {
        val MARKER_PATTERN = Regex("\\}\\}\\}\\{\\{\\{")
    }
}
