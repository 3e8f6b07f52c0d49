package functions

import timber.log.Timber

/**
 * A result callback that captures nothing, picked by [kind]. Kind 20: the registration form's outcome
 * sink; it only logs whether the submission went through.
 */
class ResultLambda(private val kind: Int) : (Boolean) -> Unit {
    override fun invoke(succeeded: Boolean) {
        when (kind) {
            20 -> Timber.d("register submit finished: succeeded=%s", succeeded)
            else -> throw IllegalArgumentException("unknown ResultLambda kind $kind")
        }
    }
}
