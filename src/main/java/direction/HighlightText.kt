package direction

/** The text parts of a [Locator] under the name its callers import. */
typealias HighlightText = Locator.Text
