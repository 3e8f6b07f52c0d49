/*
 * Runs lambda through e_2.k0 with owner.owner; a null result makes it call lambda directly.
 */
package redeem

import com.bumptech.glide.e_2

object OwnerDispatcher {
    suspend fun withOwner(owner: UserRecord, lambda: suspend () -> Any?): Any? {
        return e_2.k0(owner.owner, lambda) ?: lambda()
    }
}
