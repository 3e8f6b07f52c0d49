package com.pelnetec.talnenia.diagnostics.events

/**
 * What started a checkout quote; recorded with the quote's diagnostics span.
 */
enum class CheckStats {
    /** The first quote of a checkout screen, or the quote of a resumed checkout. */
    INITIAL,

    /** A new coupon was picked on the checkout screen. */
    COUPON_CHANGED,
}
