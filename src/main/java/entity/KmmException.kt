package entity

/** A failure from the shared SDK layer: its HTTP [code], its [kind] and the [detail] text that is logged. */
class KmmException(
    val code: Int,
    val kind: ErrorType,
    val detail: String?,
) : Exception(detail)
