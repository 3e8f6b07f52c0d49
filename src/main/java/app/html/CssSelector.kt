package app.html

import app.format.ValueFormatter

/**
 * Location given as a CSS selector; equality compares only the selector string.
 */
public data class CssSelector(
    public val value: String
) : ProgressionBase {
    /**
     * Renders the value through ValueFormatter instead of the default data class output.
     */
    override fun toString(): String = "CssSelector(value=${ValueFormatter.format(value)})"
}
