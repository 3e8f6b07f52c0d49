/*
 * Builds a CDN resize URL holding the pixel width, a fixed dpr of 3, and the original URL
 * appended.
 */
package com.stripe.android.uicore.image

internal object StripeCdnImageOptimizer : ImageOptimizer {
    override fun optimize(url: String, width: Int): String {
        return "https://img.stripecdn.com/cdn-cgi/image/format=auto,width=${width},dpr=3/${url}"
    }
}
