/*
 * Returns an optimized URL sized for a Dp width, or null for a null URL, without reading any
 * composition local.
 */
package com.stripe.android.uicore.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun rememberOptimizedImage(url: String?, size: Dp): String? {
    return url?.let {
        val density = LocalDensity.current
        LocalImageOptimizer.current.optimize(
            url = it,
            width = density.run { size.roundToPx() }
        )
    }
}
