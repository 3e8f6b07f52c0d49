package app.diagnostics

/** Why a traced step failed: a numeric cause [code] of the step and the [error] it threw. */
class FailureCause(val code: Int, val error: Throwable) {
    override fun toString(): String = "cause=$code error=${error.javaClass.simpleName}"
}
