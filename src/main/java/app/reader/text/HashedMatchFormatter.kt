/*
 * Turns a regex match into replacement text for a URL through two steps on the shared TextScrubber
 * settings: normalizeUrl bounds the text by context.maxLength, then redactUrl applies
 * context.hook. SelectionStore is passed to both steps.
 */
package app.reader.text

import app.shelf2.SelectionStore
import kotlin.text.MatchResult
import kotlin.jvm.functions.Function1

class HashedMatchFormatter(private val context: TextScrubber, private val report: SelectionStore, private val kind: Int) : Function1<MatchResult, Any> {
    override operator fun invoke(match: MatchResult): Any {
        // Both branches make the same calls, so the result does not depend on kind.
        return when (kind) {
            0 -> {
                val urlText =
                    UrlSanitizer.normalizeUrl(match.value, report, context.maxLength) // URL normalization
                UrlSanitizer.redactUrl(urlText, context.hook, report, true)
            }
            else -> {
                val urlText =
                    UrlSanitizer.normalizeUrl(match.value, report, context.maxLength) // URL normalization
                UrlSanitizer.redactUrl(urlText, context.hook, report, true)
            }

        }
    }
}
