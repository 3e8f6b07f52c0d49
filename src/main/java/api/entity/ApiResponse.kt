/*
 * Generic serializable response envelope carrying errno, message, payload and error detail.
 */
package api.entity

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    var errno: Int,
    var msg: String? = null,
    var data: T? = null,
    var errDetail: ErrorDetail? = null
)
