/*
 * Composition local supplying the StripeImageLoader; reading it with no provider throws.
 */
package com.stripe.android.uicore.image

import androidx.compose.runtime.staticCompositionLocalOf

val LocalStripeImageLoader = staticCompositionLocalOf<StripeImageLoader> {
    error("No ImageLoader provided")
}
