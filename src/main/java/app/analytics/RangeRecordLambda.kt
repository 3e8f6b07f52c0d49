/*
 * Records a response status, range start and a derived byte total into an analytics map.
 */
package app.analytics

internal class RangeRecordLambda(val status: Int, val rangeStart: Long, val length: Long) : (Any?) -> Unit {
    override fun invoke(args: Any?) {
        val bundle = args as MutableMap<String, Any>
        bundle["n_status"] = this.status
        bundle["n_range_start"] = this.rangeStart
        val status = this.status
        val rangeFrom = this.rangeStart
        val span = this.length
        if (span >= 0L) {
            // Only status 206 adds the start: 206 with start 1000 and length 500 gives 1500, while
            // 200 gives 500. A negative length or an overflowing sum leaves n_bytes_total out.
            val offset = if (status == 206) {
                if (rangeFrom >= 0L) rangeFrom else 0L
            } else 0L
            if (offset <= Long.MAX_VALUE - span) {
                bundle["n_bytes_total"] = offset + span
            }
        }
    }
}
