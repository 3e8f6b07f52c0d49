package com.pelnetec.talnenia.ui.reader.readium

/**
 * How a page's web view is drawn on screen: content point (x, y) shows at
 * (x * [scale] + [offsetX], y * [scale] + [offsetY]) relative to the window's decor view.
 */
data class WebViewTransform(val scale: Float, val offsetX: Float, val offsetY: Float)
