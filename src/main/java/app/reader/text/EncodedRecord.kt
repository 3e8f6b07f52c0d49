package app.reader.text

/**
 * One record as [JsonEncoder.encode] gives it: the JSON [line], whether string values were cut to
 * fit ([truncated]), and the line's size in UTF-8 bytes ([byteLength]).
 */
data class EncodedRecord(
    val line: String,
    val truncated: Boolean,
    val byteLength: Int,
)
