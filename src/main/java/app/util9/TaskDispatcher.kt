/*
 * Wraps a numbered action and its argument as a no-argument function, casting the argument to the
 * type that action needs.
 */
package app.util9

import app.network2.AuthRepository

/**
 * Zero-argument action whose work is chosen by [taskId] and applied to [taskArg].
 */
class TaskDispatcher(val taskId: Int, val taskArg: Any?) : () -> Any? {

    /**
     * Any taskId other than 2, 3, 11, 13 or 14 throws an IllegalArgumentException that names the
     * id.
     */
    override fun invoke(): Any? {
        return when (this.taskId) {
            2 -> {
                // A null value gives null instead of throwing.
                val value = (this.taskArg as tz.p_2).c.value as tz.a_2?
                value?.a
            }
            3 -> (this.taskArg as w0.d_2).L()
            11 -> (this.taskArg as AuthRepository).current
            13 -> (this.taskArg as Array<*>).iterator()
            14 -> (this.taskArg as Iterable<*>).iterator()
            else -> throw IllegalArgumentException("TaskDispatcher task $taskId")
        }
    }
}
