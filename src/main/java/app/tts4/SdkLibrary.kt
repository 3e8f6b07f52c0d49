package app.tts4

import account.store.UserDbCache
import app.entity.DownloadTask
import app.library.UserResource
import app.resource.ResourceDownloadInfo
import app.shelf.entity.ShelfResourceStateEntity
import entity.store.serializers.LicenseType

/**
 * The signed-in user's library in the user database: the purchase record of a resource and its
 * shelf state ("trial" or "purchased" ownership). Signed out, there is none of either.
 */
class SdkLibrary(private val dbCache: UserDbCache) {

    /** The purchase of [resourceId] (its order date in orderDate), or null when not bought. */
    fun findPurchase(resourceId: String): UserResource? = dbCache.currentUserDb()?.getResourceExtra(resourceId)

    /** The shelf state of [resourceId], or null when it is not on the shelf. */
    fun findShelfItem(resourceId: String): ShelfResourceStateEntity? = dbCache.currentUserDb()?.getResourceState(resourceId)

    /** The stored download of [resourceId]'s full or trial file; null when signed out. */
    fun findDownload(resourceId: String, kind: LicenseType): ResourceDownloadInfo? =
        dbCache.currentUserDb()?.buildResourceDownload(resourceId, kind)

    /** Records that [resourceId] was just opened (its shelf item's last visit); nothing when signed out. */
    fun markBookAsViewed(resourceId: String) {
        dbCache.currentUserDb()?.markShelfItemVisited(resourceId)
    }

    /** The download record of one file by its file id, or null when there is none. */
    fun findFile(fileId: String): DownloadTask? = dbCache.currentUserDb()?.getFileDownload(fileId)
}
