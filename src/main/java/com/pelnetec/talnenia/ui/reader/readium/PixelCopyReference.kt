package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Window

/**
 * Wraps PixelCopyHelper.requestPixelCopy as a function value, so it can be passed where a
 * four-argument callback is expected.
 */
class PixelCopyReference : (Window, Rect, Bitmap, (Any?) -> Unit) -> Unit {

    override fun invoke(window: Window, rect: Rect, bitmap: Bitmap, onResult: (Any?) -> Unit) {
        PixelCopyHelper.requestPixelCopy(window, rect, bitmap, onResult)
    }

    companion object {

        /**
         * The class keeps no state, so this one instance is shared.
         */
        val pixelCopyRef: PixelCopyReference = PixelCopyReference()
    }
}
