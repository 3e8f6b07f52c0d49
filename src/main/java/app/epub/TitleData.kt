/*
 * Holds one title's text span with an optional file-as span, type and display sequence, and prints
 * them as a labelled string.
 */
package app.epub

import direction.TextSpan

data class TitleData(
    @JvmField val value: TextSpan,
    @JvmField val fileAs: TextSpan?,
    @JvmField val type: String?,
    @JvmField val displaySeq: Int?
) {
    override fun toString(): String {
        return "Title(" +
                "value=" + value +
                ", fileAs=" + fileAs +
                ", type=" + type +
                ", displaySeq=" + displaySeq + ")"
    }
}
