package app.sync3

import android.support.v4.media.session.r
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity
import net.SdkException
import resource.ResourceItem
import resource.ResourceSummary

/** Members of ShelfRepository that nothing in the app calls; moved out unchanged: they need resource.ResourceItem and resource.ResourceSummary, which exist nowhere, user-database lookups (resourceItem, resourceSummary) that UserDbHelper lacks, and a ShelfArchiveItemEntity(String) constructor that the entity does not have. */
private class ShelfRepositoryPending {
    fun getResourceItem(resourceId: String): ResourceItem? =
        query({
            it?.resourceItem(resourceId)?.apply {
                // Unlike the neighbouring lookups, this one does not require login.
                this.path = sdk.resolvePath(this.path)
            }
        }, ensureLogin = false)

    fun getResourceSummary(resourceId: String): ResourceSummary? =
        query({ it?.resourceSummary(resourceId) }, ensureLogin = true)

    fun shelf(ownerUserId: String): r {
        // This throws SdkException.userMissing when no database exists for that id.
        val userDb = dbCache.userDb(ownerUserId) ?: throw SdkException.userMissing
        return r(ownerUserId, userDb, ::newShelfArchive)
    }

    private fun newShelfArchive(resourceId: String): ShelfArchiveItemEntity =
        ShelfArchiveItemEntity(resourceId)
}
