/*
 * Bundles a Decision variant with a page canvas profile, which may be null.
 */
package app.reader5

internal data class ReaderHtmlInjectionContext(
  val variant: Decision,
  val pageCanvas: PageCanvasProfile?,
)
