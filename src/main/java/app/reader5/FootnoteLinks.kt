/*
 * Finds the href of each opening anchor tag in HTML that is marked as a note reference, using
 * regexes rather than a parser. footnoteHrefs skips empty or anchor-free input. It then tests each
 * tag's attribute text by its epub:type (or type) and role tokens, or by any class token found in
 * noterefTypes.
 */
package app.reader5

import java.util.regex.Pattern

internal object FootnoteLinks {
    val whitespacePattern = Regex("\\s+")

    private fun MutableSet<String>.collectFootnoteHrefs(html: String) {
        val matches = linkTagPattern.findAll(html).iterator()
        while (matches.hasNext()) {
            val match = matches.next()
            val tag = match.groupValues[1]
            val epubType = attributeValue(tag, "epub:type") ?: attributeValue(tag, "type")
            val role = attributeValue(tag, "role")
            val isNoteRole = containsClassToken(epubType, "noteref") ||
                containsClassToken(role, "doc-noteref")
            val isNoteClass = attributeValue(tag, "class")
                ?.let { whitespacePattern.split(it) }
                ?.any { it in noterefTypes }
                ?: false
            if (!isNoteRole && !isNoteClass) continue
            // Anchors with no href or an empty one are skipped.
            val href = attributeValue(tag, "href") ?: continue
            if (href.isNotEmpty()) {
                add(href)
            }
        }
    }

    fun footnoteHrefs(html: String): Set<String> {
        if (html.isEmpty() || !html.contains("<a", ignoreCase = true)) return emptySet()
        // The linked set drops repeated hrefs but keeps first-seen order.
        val result = linkedSetOf<String>()
        result.collectFootnoteHrefs(html)
        return result
    }

    val linkTagPattern = Regex(
        "<a\\b([^>]*?)/?>",
        RegexOption.IGNORE_CASE
    )

    val noterefTypes = setOf("noteref", "footnote")

    fun attributeValue(tag: String, name: String): String? {
        val escapedName = Pattern.quote(name)
        // The value must sit between matching quote marks, and the name must start the text or
        // follow whitespace, so type never matches inside epub:type. Example: for ` class="a
        // noteref"` it returns `a noteref`.
        val pattern = "(?:^|\\s)$escapedName\\s*=\\s*([\"'])(.*?)\\1"
        return Regex(pattern, RegexOption.IGNORE_CASE).find(tag)?.groupValues?.get(2)
    }

    fun containsClassToken(value: String?, token: String): Boolean {
        if (value == null) return false
        val parts = whitespacePattern.split(value)
        return parts.any { it == token }
    }

}
