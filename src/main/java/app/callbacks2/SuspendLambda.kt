/*
 * Kind 0 subscribes the owner, and any other kind unsubscribes it.
 */
package app.callbacks2

suspend fun runSuspendStep(kind: Int, owner: ProducerSubscriber) {
    when (kind) {
        0 -> owner.subscribe()
        else -> owner.unsubscribe()
    }
}
