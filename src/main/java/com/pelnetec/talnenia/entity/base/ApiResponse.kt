/*
 * Generic response wrapper where only errno is required when decoding; message, payload of type T
 * and errDetail default to null.
 */
package com.pelnetec.talnenia.entity.base

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    var errno: Int,
    var msg: String? = null,
    var data: T? = null,
    var errDetail: ErrorDetail? = null
)
