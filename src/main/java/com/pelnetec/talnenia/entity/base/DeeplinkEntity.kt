/*
 * Mutable serializable pair of name and deeplink strings; both fields have defaults, so either may
 * be absent when decoding.
 */
package com.pelnetec.talnenia.entity.base

import kotlinx.serialization.Serializable

@Serializable
class DeeplinkEntity {
    var name: String = ""
    var deeplink: String = ""
}
