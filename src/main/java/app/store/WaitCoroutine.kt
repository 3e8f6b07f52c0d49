/*
 * Invoking it suspends on RetryPolicyBuilder.runSuspend and returns nothing.
 */
package app.store

class WaitCoroutine(private val flag1: Int, private val flag2: PackageShelfAdder) {

    suspend operator fun invoke() {
        RetryPolicyBuilder.runSuspend()
    }
}
