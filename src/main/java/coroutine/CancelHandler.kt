/*
 * Invoked with an optional cause: kind 0 passes job.B a CancellationException with the cause's
 * message and skips null causes, while other kinds call job.p0 whatever the cause.
 */
package coroutine

import java.util.concurrent.CancellationException
import tw.h1_2

class CancelHandler(val job: h1_2, val kind: Int) :  Function1<Throwable?, Unit> {
    override fun invoke(cause : Throwable?) :  Unit {
        when (this.kind) {
            0 -> {
                if (cause != null) {
                    this.job.B(CancellationException(cause.message))
                }
            }

            else -> this.job.p0()
        }
    }
}
