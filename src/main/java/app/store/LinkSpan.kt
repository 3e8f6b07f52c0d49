/*
 * A clickable text span that hands its url to a callback, does nothing when the url is null, and
 * draws in link color without an underline.
 */
package app.store

internal class LinkSpan(
    private val url: String?,
    private val onLinkClick: (String) -> Unit,
) : android.text.style.ClickableSpan() {

    override fun onClick(widget: android.view.View) {
        url?.let { onLinkClick(it) }
    }

    override fun updateDrawState(ds: android.text.TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
