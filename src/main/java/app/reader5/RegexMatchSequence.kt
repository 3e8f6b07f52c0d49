/*
 * Lazily walks the regex matches of an input from a start index, yielding each match as a TextSpan
 * that holds the start and end offsets of every group.
 */
package app.reader5

import java.util.regex.Pattern

internal class RegexMatchSequence(
  private val pattern: Pattern,
  private val input: CharSequence,
  private val startIndex: Int,
) {
  /** Yields a [TextSpan] holding the group bounds of each match, searching from [startIndex]. */
  suspend fun SequenceScope<TextSpan>.collectInto() {
    val matcher = pattern.matcher(input)
    var found = if (startIndex == 0) matcher.find() else matcher.find(startIndex)
    while (found) {
      val groupCount = matcher.groupCount()
      // Two slots per group, group 0 being the whole match; one capturing group gives four ints,
      // and a group that did not match gets -1 for both.
      val groups = IntArray((groupCount + 1) * 2)
      for (i in 0..groupCount) {
        groups[i * 2] = matcher.start(i)
        groups[i * 2 + 1] = matcher.end(i)
      }
      yield(TextSpan(input, groups))
      found = matcher.find()
    }
  }
}
