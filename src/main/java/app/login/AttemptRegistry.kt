package app.login

import analytics.AuthAttempt
import app.reader.DeferredAction
import download.HandoverStore
import java.util.LinkedHashMap
import java.util.UUID

internal object AttemptRegistry {
    /**
     * Entries stay until take removes them (reading by key leaves them in place). Taking an unknown or
     * already-taken key returns null.
     */
    val attempts = LinkedHashMap<String, CommitAttempt>()

    /** 登记一次提交尝试并返回其关联键。 */
    fun register(attempt: HandoverStore, authAttempt: AuthAttempt?, deferredAction: DeferredAction?): String {
        // A fresh random key per call keeps entries for the same store distinct.
        val key = UUID.randomUUID().toString()
        attempts[key] = CommitAttempt(attempt, authAttempt, deferredAction)
        return key
    }

    /** 取出并移除关联键对应的尝试。 */
    fun take(id: String): CommitAttempt? = attempts.remove(id)
}
