package app.reader.text

/**
 * Descriptor of one flushed shard.
 *
 * @property sessionId the session that flushed it.
 * @property index the in-session sequence number.
 * @property startMillis wall-clock millis the shard covers from (its file-name timestamp).
 * @property sizeBytes the raw on-disk byte size.
 * @property currentSession true when it belongs to the running session.
 */
data class ShardInfo(
    val sessionId: String,
    val index: Int,
    val startMillis: Long,
    val sizeBytes: Long,
    val currentSession: Boolean
) {
    /** The on-disk file name: the zero-padded index and the start millis. */
    val fileName: String get() = "${index.toString().padStart(4, '0')}-$startMillis.jsonl"

    /**
     * fileName and FILE_PATTERN must change together. For example, index 7 with start 1700 gives
     * 0007-1700.jsonl, whose captured groups are 0007 and 1700.
     */
    companion object {
        /** Matches a shard file name (`<index>-<startMillis>.jsonl`), capturing index and startMillis. */
        val FILE_PATTERN = Regex("(\\d{4})-(\\d+)\\.jsonl")
    }
}
