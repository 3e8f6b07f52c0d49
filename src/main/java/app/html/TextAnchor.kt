package app.html

import app.text.Anchor

/**
 * Location given as a text anchor; equality follows the wrapped Anchor.
 */
public data class TextAnchor(public val value: Anchor) : ProgressionBase
