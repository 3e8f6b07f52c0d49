/*
 * Serializable holder for an error number and message; missing fields keep their defaults.
 */
package com.pelnetec.talnenia.entity.base

import kotlinx.serialization.Serializable

@Serializable
class ErrorDetail {
    var errno: Int = 0
    var msg: String? = ""
}
