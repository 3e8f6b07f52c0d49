/*
 * Binds one user's shelf session to the account it was opened under, and checks that account
 * around suspending work.
 */
package app.store

import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2

class ShelfSession(
    val registry: ShelfRegistry,
    userId: Long,
    val state: ShelfStatus,
    val account: String,
    var listener: ReaderCallback2,
) {
    val key = Pair(this.account, userId)

    fun unregister() {
        // Removes the entry only while it still maps to this instance, so a newer session opened
        // under the same key stays registered.
        if (this.registry.sessions[this.key] == this) {
            this.registry.sessions.remove(this.key)
        }
    }

    // Fails when the active account changed while the block was running.
    suspend fun <T> runChecked(block: suspend () -> T): T {
        val result = try {
            block.invoke()
        } catch (e: Exception) {
            // The error is wrapped, keeping the original as its cause, only when the account
            // changed; otherwise it is rethrown unchanged.
            if (this.registry.accountProvider.invoke() != this.account) {
                throw FlowCancellationException("package shelf account changed").also { it.initCause(e) }
            }
            throw e
        }

        if (this.registry.accountProvider.invoke() != this.account) {
            throw FlowCancellationException("package shelf account changed")
        }

        return result
    }

}
