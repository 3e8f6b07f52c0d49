/*
 * Cuts a text at the first sign of an embedded payload and appends a fixed marker. The payload is
 * either a sensitive key followed by a separator, or the opening of JSON. When a cut happens, it
 * is flagged on the given SelectionStore.
 */
package app.reader.text

import app.shelf2.SelectionStore

object LegacyPayloadGuard {
    val LEGACY_KEY_PATTERN =
        Regex(
            "(?i)(?:[\"']?" +
                "(?<![a-z0-9_])(?:" +
                "(?:request|response)_?body|body|content|selected_?text" +
                "|note_?(?:text|body)|book_?text|script|javascript|js_?code" +
                "|password|passwd|pwd" +
                "|(?:access|refresh)[_-]?token|token" +
                "|authorization|client[_-]?secret|encryption[_-]?key" +
                "|drm[_-]?(?:key|credential)" +
                "|密码|口令|验证码|正文|笔记内容" +
                ")[\"']?\\s*[:=：]|JSON input:|Text:\\s*\")",
        )

    val JSON_OPEN_PATTERN = Regex("[\\[{]\\s*(?:\"|\\{|true\\b|false\\b|null\\b|[-0-9])")

    fun truncateLegacyPayload(
        report: SelectionStore,
        input: String,
    ): String {
        // The cut falls at the earlier of the two pattern matches. For "ok {\"a\":1}" the JSON
        // match starts at 3, so "ok " plus the marker is returned.
        val limit =
            listOfNotNull(
                LEGACY_KEY_PATTERN.find(input)?.range?.first,
                JSON_OPEN_PATTERN.find(input)?.range?.first,
            ).minOrNull()
        if (limit == null) return input
        report.flag("LEGACY_PAYLOAD_DROP")
        return input.take(limit) + "<payload:omitted>"
    }
}
