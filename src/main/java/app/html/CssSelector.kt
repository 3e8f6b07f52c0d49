package app.html

/**
 * Location given as a CSS selector; equality compares only the selector string.
 */
public data class CssSelector(
    public val value: String
) : ProgressionBase {
    /**
     * Renders the value wrapped twice, like HtmlId, instead of the default data class output.
     */
    override fun toString(): String = "CssSelector(value=CssSelector(value=$value))"
}
