/*
 * Immutable tally of cloud synthesis requests, successes, failure kinds, retries and latency, plus
 * the last failure's errno and trace id, all starting at zero or null.
 */
package speech

 data class SpeechTtsCloudStats(val requests: Int = 0, val successes: Int = 0, val serverCacheHits: Int = 0, val failNetwork: Int = 0, val failBusy: Int = 0, val failAuth: Int = 0, val failRejected: Int = 0, val failServer: Int = 0, val retries: Int = 0, val latencyCount: Int = 0, val latencyTotalMs: Long = 0L, val latencyMaxMs: Long = 0L, val lastFailErrno: Int? = null, val lastFailTraceId: String? = null)
