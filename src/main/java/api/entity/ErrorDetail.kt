package api.entity

import kotlinx.serialization.Serializable

/**
 * Error detail of an API response: the error number, its message and, where the server gives
 * one, a page to show. Absent keys read errno 0, msg "" and url null.
 */
@Serializable(with = ErrorDetailSerializer::class)
data class ErrorDetail(
    val errno: Int = 0,
    val msg: String? = "",
    val url: String? = null,
)
