package com.pelnetec.talnenia.exception

/** A failure of the app's own client layer, as opposed to an error answer of the backend ([ApiException]). */
class SDKException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
