/*
 * Failure RenewOutcome; by default non-recoverable and with no category.
 */
package drm

class FailureResult(
    val code: Int,
    val action: FailureAction,
    val recoverable: Boolean = false,
    val category: DrmErrorCode? = null,
) : RenewOutcome
