/*
 * Turns a throwable into a log line of its class name plus its message, cut at sensitive markers
 * and capped at 500 characters.
 */
package app.tts4

/** 將 [Throwable] 轉成遮罩敏感片段的錯誤文字（上限 500 字）。 */
object ErrorMessageFormatter {
    val sensitivePrefixes = listOf("Text: \"", "JSON input:")

    fun toSafeMessage(t: Throwable): String {
        var raw = t.message.orEmpty()
        sensitivePrefixes.forEach { prefix ->
            val idx = raw.indexOf(prefix)
            if (idx >= 0) {
                // Everything from the marker on is dropped, e.g. bad Text: "hi" becomes bad Text:
                // <redacted>.
                raw = raw.substring(0, idx) + prefix.trimEnd('"', ' ') + " <redacted>"
            }
        }
        val safe = if (raw.length > 500) raw.take(500) + "…" else raw
        return "${t.javaClass.simpleName}: $safe"
    }
}
