package app.html

/**
 * Location given as an HTML id; data class equality compares the raw id string.
 */
public data class HtmlId(
    /**
     * The HTML id.
     */
    public val value: String,
) : ProgressionBase {
    override fun toString(): String = "HtmlId(value=HtmlId(value=$value))"
}
