package app.reader5

/**
 * Parses the fragment number: the first digits run in the raw string, else the
 * last digit group of the fragment id, else 0.
 */
internal object FragmentNumberParser {
  val DIGITS_PATTERN: Regex = Regex("\\d+")
  /**
   * Captures the last digit run: "ch12_part3a" gives 3.
   */
  val TRAILING_NUMBER_PATTERN: Regex = Regex("(\\d+)\\D*\$")

  fun parseFragmentOrdinal(raw: String?, fragmentId: String): Int {
    if (raw != null) {
      val matchData = DIGITS_PATTERN.find(raw)
      if (matchData != null) {
        // Null on overflow, e.g. "99999999999", which falls through to the fragment id.
        val number = matchData.value.toIntOrNull()
        if (number != null) return number.toInt()
      }
    }
    // Otherwise use the trailing number of the fragment id
    val matchResult = TRAILING_NUMBER_PATTERN.find(fragmentId)
    if (matchResult != null) {
      val group = matchResult.groupValues.getOrNull(1)
      if (group != null) return group.toIntOrNull() ?: 0
    }
    return 0
  }
}
