/*
 * Serves a page offset held in a shared IntRef. Mode 0 just returns that offset; any other mode
 * runs a PurchasedResourceQuery on the repository's store with 20 and the offset, then maps each
 * row to a resource download with a FULL license. The offset is only read here and never advanced,
 * so paging depends on the caller updating the IntRef.
 */
package app.contact

import app.sync3.FileDownloadRepository
import app.userdata.PurchasedResourceQuery
import app.userdata.RowMappingFunction
import app.library.UserResource
import entity.store.serializers.LicenseType
import kotlin.jvm.internal.Ref.IntRef

class PageLoader(
    private val state: IntRef,
    private val mode: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any = when (mode) {
        0 -> state.element
        else -> {
            val repository = p1 as FileDownloadRepository
            val offset = state.element
            val store = repository.store
            // A negative offset throws IllegalArgumentException before any query runs.
            require(offset >= 0)
            val rows = PurchasedResourceQuery(
                store.dao,
                20,
                offset.toLong(),
                RowMappingFunction(5)
            ).executeAsList() as List<UserResource>
            val result = ArrayList<Any?>(rows.size)
            for (row in rows) {
                val download = store.buildResourceDownload(row.resourceId, LicenseType.FULL)
                result.add(download)
            }
            result
        }
    }
}
