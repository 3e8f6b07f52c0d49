/*
 * Replaces a regex match with a tagged hash, where kind picks which capture groups are hashed and
 * which tag wraps the result. It uses context.hook for hashing and context.knownIds for looking up
 * and storing names.
 */
package app.reader.text

import kotlin.text.MatchResult
import kotlin.jvm.functions.Function1

class MatchFormatter(private val context: TextScrubber, private val kind: Int) : Function1<MatchResult, Any> {
    override operator fun invoke(match: MatchResult): Any {
        return when (kind) {
            // Keeps group 1 as written and hashes only the name in group 2, so the prefix stays
            // readable in the output.
            7 -> {
                val name = match.groupValues[2]
                // The name is only registered when group 1 matches the context pattern
                val shouldRedact = TextScrubber.RESOURCE_KEY_PATTERN.matches(match.groupValues[1])
                if (shouldRedact) context.knownIds.register(name)
                "${match.groupValues[1]}<h:${context.hook(name)}>"
            }
            // Kinds 1 to 4 and 8 hash the whole match and differ only by tag. For example, kind 1
            // yields "<num:" + hook(match) + ">".
            1 -> "<num:${context.hook(match.value)}>"
            2 -> "<h:${context.hook(match.value)}>"
            3 -> "<h:${context.hook(match.value)}>"
            4 -> "<cjk:${context.hook(match.value)}>"
            8 -> "<email:${context.hook(match.value)}>"
            // Group 1 is kept unhashed before the tag, and only group 2 goes through hook.
            5 -> "${match.groupValues[1]}<ua:${context.hook(match.groupValues[2])}>"
            6 -> "<uid:${context.hook(match.groupValues[2])}>"
            // kind 0 returns a Boolean, not text: whether knownIds.cache has a non-null entry for
            // the match.
            0 -> context.knownIds.cache[match.value] != null
            else -> {
                // When group 1 took part in the match, it is hashed alone. Otherwise group 2 is
                // hashed and group 3 is appended unchanged after the tag.
                val group = match.groups[1]?.value
                if (group != null) {
                    "<h:${(context.hook)(group)}>"
                } else {
                    val separator = (context.hook)(match.groupValues[2])
                    "<h:${separator}>${match.groupValues[3]}"
                }
            }
        }
    }
}
