/*
 * Carries a book's identifiers, display fields and a count, with a labelled multi-line text form.
 */
package app.library

data class BookNoteCountEntity(
    val resourceId: String,
    val cover: String,
    val name: String,
    val count: Long,
    val authors: String
) {
    override fun toString(): String = """
  |GetBookNoteCountEntity [
  |  resourceId: $resourceId
  |  cover: $cover
  |  name: $name
  |  count: $count
  |  authors: $authors
  |]
  """.trimMargin()
}
