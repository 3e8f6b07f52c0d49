/*
 * A CachingResource whose transform applies the supplied suspend function to the bytes once they
 * are read. A read failure passes through as a new ResultFailure. An OutOfMemoryError inside the
 * function becomes a wrapped ResultFailure.
 */
package app.body

import app.channel.SuspendFailure
import app.result.ResultBase
import app.result.ResultFailure
import app.result.ResultSuccess
import app.result.ThrowableWrapper

class TransformedResource(
    resource: Body,
    val transform: suspend (ByteArray) -> ResultBase
) : CachingResource(resource) {

    override suspend fun transform(q: ResultBase): ResultBase {
        when (q) {
            is ResultSuccess -> {
                val input = q.value as ByteArray
                return try {
                    transform.invoke(input)
                } catch (e: OutOfMemoryError) {
                    ResultFailure(SuspendFailure(ThrowableWrapper(e)))
                }
            }
            is ResultFailure -> return ResultFailure(q.value)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
