package app.reader5

internal object HtmlTagScanner {
  /**
   * Counts the visible characters of [bodyHtml] before [limit], starting after the `<body>` tag
   * if there is one: tags are skipped, an entity counts as one character and script/style
   * content is skipped. An unclosed tag or script/style block ends the count.
   */
  fun countVisibleChars(limit: Int, bodyHtml: String): Int {
    val str = bodyHtml
    // A negative limit counts nothing; one past the end counts the whole string.
    val end = limit.coerceIn(0, str.length)
    var count = 0
    // With no `<body` tag, or one without a closing '>', counting starts at 0.
    val bodyStart = indexOfTag(0, str, "<body")
      ?.let { open -> str.indexOf('>', open).takeIf { i -> i >= 0 }?.plus(1) ?: 0 }
      ?: 0
    var pos = bodyStart.coerceAtMost(end)  // skip <head>, start from <body>
    while (pos < end) {
      val charAt = str[pos]
      if (charAt == '&') {
        val entityStart = pos + 1
        // "&amp;" counts as 1. With no ';' before end, the '&' counts as 1 and the next character
        // is scanned normally.
        val semicolon = str.indexOf(';', entityStart)
        count++  // entity = 1 visible char
        if (entityStart > semicolon || semicolon >= end) pos++ else pos = semicolon + 1
      } else if (charAt == '<') {
        // skip tags; for <script> and <style> also skip their bodies
        val next = str.getOrNull(pos + 1)
        // Closing tags get an empty name, so "</script>" is skipped like any other tag.
        val tagName = if (next != '/') {
          var nameStart = pos + 1
          while (nameStart < str.length && str[nameStart].isWhitespace()) nameStart++
          var nameEnd = nameStart
          while (nameEnd < str.length &&
            (str[nameEnd].isLetterOrDigit() || str[nameEnd] == '-' || str[nameEnd] == '_')) nameEnd++
          str.substring(nameStart, nameEnd).lowercase()
        } else ""
        val tagEnd = str.indexOf('>', pos + 1)
        // An unclosed tag ends the count.
        if (tagEnd < 0) break
        pos = tagEnd
        if (tagName == "script" || tagName == "style") {
          // skip everything until the closing tag, then past its closing '>'
          val closeTag = "</$tagName"
          // Case-insensitive, so "<SCRIPT>…</script>" is skipped whole.
          val closeStart = str.indexOf(closeTag, pos + 1, ignoreCase = true)
          if (closeStart < 0) break
          val closeEnd = str.indexOf('>', closeStart + closeTag.length)
          if (closeEnd < 0) break
          pos = closeEnd + 1
        } else pos++
      } else {
        count++
        pos++
      }
    }
    return count
  }

  /** Extracts the content between opening and closing tags, tracking nesting depth. */
  fun extractElementContent(openerIdx: Int, html: String): String? {
    // parse tag name after '<'
    val nameStart = openerIdx + 1
    var nameEnd = nameStart
    while (nameEnd < html.length && (html[nameEnd].isLetterOrDigit() || html[nameEnd] == '-' || html[nameEnd] == '_')) nameEnd++
    val tagName = html.substring(nameStart, nameEnd)
    // A space after '<', as in "< div", returns null.
    if (tagName.isEmpty()) return null
    val openTagEnd = html.indexOf('>', nameEnd).takeIf { i -> i >= 0 } ?: return null
    // self-closing: the element has no content
    if (openTagEnd > openerIdx && html[openTagEnd - 1] == '/') return ""
    val openTag = "<$tagName"
    val closeTag = "</$tagName"
    var depth = 1
    var cursor = openTagEnd + 1
    // Nested same-name elements are balanced: "<div><div></div></div>" yields "<div></div>".
    while (depth > 0) {
      val nextOpen = indexOfTag(cursor, html, openTag)
      // A missing closing tag returns null.
      val nextClose = indexOfTag(cursor, html, closeTag) ?: return null
      val next: Int
      val delta: Int
      if (nextOpen != null && nextOpen < nextClose) { next = nextOpen; depth++; delta = openTag.length }
      else { next = nextClose; depth--; delta = closeTag.length }
      if (depth == 0) return html.substring(openTagEnd + 1, next)
      cursor = next + delta
    }
    return null
  }

  /** Finds first occurrence of a tag name at cursor, returns absolute index or null. */
  fun indexOfTag(cursor: Int, html: String, tag: String): Int? {
    var pos = cursor
    while (true) {
      val idx = html.indexOf(tag, pos, ignoreCase = true)
      if (idx < 0) return null
      val next = html.getOrNull(idx + tag.length)
      // Requires a boundary after the name so "<b" never matches "<body"; the end of the string
      // counts as one.
      if (next == null || next == '>' || next == '/' || next.isWhitespace()) return idx
      pos = idx + tag.length
    }
  }

  val NOTE_TAG_NAMES = listOf("footnote", "rearnote", "endnote")
}
