package app.callbacks

import com.pelnetec.talnenia.tools.download.RetryCounter

/**
 * Dispatches a generic tagged callback. The tag selects which screen or
 * handler runs; the captured value is the receiver for that handler.
 */
class DispatchLambda(
    val tag: Int,
    val captured: Any,
) : (Any?, Any?) -> Any? {

    /**
     * Each tag fixes the types of captured, p1 and p2; a caller that pairs a tag with other types
     * fails with ClassCastException at the first cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (tag) {
        27 -> run {
            val retry = captured as RetryCounter
            // p1 is only type-checked; its value is not used.
            p1 as String
            val current = p2 as RetryCounter
            // Reference comparison: an equal but distinct RetryCounter also throws.
            if (current !== retry) {
                throw IllegalStateException("下载目录执行身份已更换")
            }
            // One holder less; null once none is left
            retry.retryCount--
            if (retry.retryCount != 0) retry else null
        }
        else -> throw IllegalArgumentException("DispatchLambda: unsupported tag $tag")
    }
}
