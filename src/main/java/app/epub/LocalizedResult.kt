/*
 * Holds the localized title, sort-as and subtitle spans, any of which may be null, with a readable
 * string form.
 */
package app.epub

import direction.TextSpan

data class LocalizedResult(
    @JvmField val localizedTitle: TextSpan?,
    @JvmField val localizedSortAs: TextSpan?,
    @JvmField val localizedSubtitle: TextSpan?
) {
    override fun toString(): String {
        return "Result(" +
                "localizedTitle=" + localizedTitle +
                ", localizedSortAs=" + localizedSortAs +
                ", localizedSubtitle=" + localizedSubtitle + ")"
    }
}
