package com.pelnetec.talnenia.ui.reader.readium

import animation.AnimationController
import io.sentry.internal.debugmeta.c_2
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import web.ReaderWebView

/**
 * Applies zoom and scroll of the reader web view for one animation fraction;
 * stops the animation once the web view shows another page.
 */
class ZoomScrollAnimation(
    private val host: c_2,
    private val url: String,
    private val baseScale: Float,
    private val targetScale: Float,
    private val currentScale: Ref.FloatRef,
    private val startX: Float,
    private val endX: Float,
    private val startY: Float,
    private val endY: Float,
) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        val webView = host.b as ReaderWebView
        // Once the web view has moved to another URL, the animation is cancelled and this frame is
        // not applied.
        if (webView.url != url) {
            (host.c as AnimationController).cancel()
        } else {
            // Linear interpolation: with base 1.0, target 2.0 and fraction 0.5, the scale is 1.5.
            val scale = (targetScale - baseScale) * fraction + baseScale
            // zoomBy is relative, so divide by the scale already applied
            webView.zoomBy(scale / currentScale.element)
            // Later frames divide by this value. For example, 1.25 followed by 1.5 gives
            // zoomBy(1.2).
            currentScale.element = scale
            webView.scrollTo(
                ((endX - startX) * fraction + startX).roundToInt(),
                ((endY - startY) * fraction + startY).roundToInt()
            )
        }
    }
}
