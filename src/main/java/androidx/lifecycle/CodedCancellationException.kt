package androidx.lifecycle

import java.util.concurrent.CancellationException

/**
 * A cancellation that carries a [reason] code beside its message: thrown when a job is cut short
 * by a newer one (3, "Mutation interrupted") or when local sync data changed while a download ran
 * (2). As a CancellationException, coroutine code treats it as cancellation rather than failure.
 */
class CodedCancellationException(message: String, val reason: Int) : CancellationException(message)
