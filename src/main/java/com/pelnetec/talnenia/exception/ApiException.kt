package com.pelnetec.talnenia.exception

import com.pelnetec.talnenia.entity.base.ErrorDetail

/**
 * The backend answered with an error: its errno and msg, and the detail it sent, if any. The
 * message is the backend's msg.
 */
class ApiException(
    val errno: Int,
    val msg: String?,
    val errDetail: ErrorDetail? = null,
) : Exception(msg)
