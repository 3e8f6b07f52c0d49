/*
 * Pairs an HTML fragment with the text offset where it starts.
 */
package app.reader5

internal data class ExtractedResult(val html: String, val startTextOffset: Int) {
  override fun toString(): String = "Result(html=$html, startTextOffset=$startTextOffset)"
}
