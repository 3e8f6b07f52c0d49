package app.download

/**
 * What a download response covers: the body starts at byte [start] of a file of [total] bytes
 * (-1 when unknown) and holds [contentLength] bytes (-1 when unknown). [completedWithoutWrite] is
 * true when the file is already whole and nothing is to be written.
 */
data class RangeSpec(
    val start: Long,
    val total: Long,
    val contentLength: Long,
    val completedWithoutWrite: Boolean,
)
