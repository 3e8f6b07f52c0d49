/*
 * Shields the base64 payloads of image data URIs from a string transformation and restores them
 * afterwards. Each payload is replaced by a numbered token, and the lambda runs on the masked
 * text. Two passes over the placeholders in its output then follow: the first sizes an exact char
 * array, and the second fills it with computed text and with payload ranges copied from the
 * original html.
 */
package app.reader5

import java.util.ArrayList
import java.util.regex.Pattern

internal object DataUriMasker {
    val dataUriPattern: Pattern = Pattern.compile(
        "data:image/[a-z0-9.+-]+;base64,([a-z0-9+/=\\s]+)",
        Pattern.CASE_INSENSITIVE,
    )

    /**
     * Runs [compute] on [html] while shielding base64 data-URI payloads from the
     * transformation. Each payload is replaced by a unique placeholder token before
     * [compute] runs, then restored verbatim in the output.
     */
    fun mapPreservingDataUris(html: String, variant: RenderVariant, compute: (String) -> String): String {
        val matcher = dataUriPattern.matcher(html)
        // Without any data URI, compute sees the html unchanged.
        if (!matcher.find()) return compute(html)
        var token = "wd-fixed-payload-"
        // Underscores are appended until the prefix occurs nowhere in html, so existing text
        // cannot be read as a placeholder.
        while (html.contains(token)) token += "_"
        val payloads = ArrayList<IntRange>()
        val maskedHtml = buildString {
            var cursor = 0
            do {
                val target = matcher.start(1) until matcher.end(1)
                payloads.add(target)
                append(html, cursor, matcher.start(1))
                append(token)
                append(payloads.lastIndex)
                append("-end")
                cursor = matcher.end(1)
            } while (matcher.find())
            append(html, cursor, html.length)
        }
        val computed = compute(maskedHtml)
        val restoring = Pattern.compile("${Pattern.quote(token)}([0-9]+)-end").matcher(computed)
        var restoredLength = computed.length
        while (restoring.find()) {
            val payload = payloads[restoring.group(1).toInt()]
            // Each placeholder adds its payload length minus its own length; addExact throws on
            // Int overflow instead of wrapping.
            restoredLength = Math.addExact(
                restoredLength,
                payload.last - payload.first + 1 - (restoring.end() - restoring.start()),
            )
        }
        val chars = CharArray(restoredLength)
        restoring.reset()
        var output = 0
        var source = 0
        while (restoring.find()) {
            computed.toCharArray(chars, output, source, restoring.start())
            output += restoring.start() - source
            val payload = payloads[restoring.group(1).toInt()]
            html.toCharArray(chars, output, payload.first, payload.last + 1)
            output += payload.last - payload.first + 1
            source = restoring.end()
        }
        computed.toCharArray(chars, output, source, computed.length)
        return String(chars)
    }
}
