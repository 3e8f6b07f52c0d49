/*
 * Pairs an x and a y bias as one immutable value with value equality.
 */
package com.stripe.android.common.nfcscan.tapzone

internal data class TapZone(
    val xBias: Float,
    val yBias: Float
)
