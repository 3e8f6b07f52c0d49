package app.tts4

import account.store.UserDbCache
import app.library.UserResource
import app.shelf.entity.ShelfResourceStateEntity

/**
 * The signed-in user's library in the user database: the purchase record of a resource and its
 * shelf state ("trial" or "purchased" ownership). Signed out, there is none of either.
 */
class SdkLibrary(private val dbCache: UserDbCache) {

    /** The purchase of [resourceId] (its order date in orderDate), or null when not bought. */
    fun findPurchase(resourceId: String): UserResource? = dbCache.currentUserDb()?.getResourceExtra(resourceId)

    /** The shelf state of [resourceId], or null when it is not on the shelf. */
    fun findShelfItem(resourceId: String): ShelfResourceStateEntity? = dbCache.currentUserDb()?.getResourceState(resourceId)
}
