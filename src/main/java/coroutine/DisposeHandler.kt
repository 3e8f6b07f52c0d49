package coroutine

import kotlinx.coroutines.DisposableHandle as p0_2

// Both kinds dispose the handle once the job completes.
class DisposeHandler(val job: p0_2, val kind: Int) :  Function1<Throwable?, Unit> {
    /**
     * The cause is ignored, so completion and failure both dispose.
     */
    override fun invoke(cause : Throwable?) :  Unit = this.job.dispose()
}
