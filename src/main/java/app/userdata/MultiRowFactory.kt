/*
 * Builds one of three row types from seventeen untyped column values, and the kind fixed at
 * construction chooses the type. Each of p1 to p17 is cast by position to the matching constructor
 * parameter, so the caller must supply values in that column order with the exact boxed types,
 * because the casts do no conversion.
 */
package app.userdata

import app.library.SearchShelfByKeyword
import app.library.ShelfListAllTabSortedV2
import app.library.UnReportBookmark
import kotlin.jvm.functions.Function17

/**
 * kind is fixed per instance: 0 and 1 select the two shelf row shapes, and every other value,
 * including negatives, falls through to UnReportBookmark.
 */
internal class MultiRowFactory(
    private val kind: Int,
) : Function17<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any> {
    /**
     * Plain casts give no widening. An Int boxed in p6 fails the kind 0 cast to Long with a
     * ClassCastException, and a null reaching a non-null cast such as p5 for kind 0 throws.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?,
        p7: Any?,
        p8: Any?,
        p9: Any?,
        p10: Any?,
        p11: Any?,
        p12: Any?,
        p13: Any?,
        p14: Any?,
        p15: Any?,
        p16: Any?,
        p17: Any?,
    ): Any {
        // The type is chosen by kind alone and the values are never inspected, so a wrong kind
        // shows up only as a failing cast. Kind 2 and kind -1 both build UnReportBookmark, whose
        // non-null slots are p1, p2 and p5 to p11.
        return when (kind) {
            // Kind 0 requires non-null p5 to p10 and p15 (status, syncKey, the three times,
            // clientArchiveId and uploadStatus). The archive fields, progress and authors may be
            // null.
            0 -> SearchShelfByKeyword(
            itemId = p1 as kotlin.String?,
            resourceId = p2 as kotlin.String?,
            resourceName = p3 as kotlin.String?,
            cover = p4 as kotlin.String?,
            status = p5 as kotlin.Int,
            syncKey = p6 as kotlin.Long,
            createTime = p7 as kotlin.Long,
            lastUpdateTime = p8 as kotlin.Long,
            lastVisitTime = p9 as kotlin.Long,
            clientArchiveId = p10 as kotlin.String,
            archiveId = p11 as kotlin.String?,
            archiveName = p12 as kotlin.String?,
            archiveCover = p13 as kotlin.String?,
            archiveStatus = p14 as kotlin.Int?,
            uploadStatus = p15 as kotlin.Int,
            progress = p16 as kotlin.Int?,
            authors = p17 as kotlin.String?,
        )
            // Kind 1 accepts null in p1 to p16, and only p17 must be a non-null Long. Here p17
            // carries bookCount rather than authors as in kind 0.
            1 -> ShelfListAllTabSortedV2(
            itemId = p1 as kotlin.String?,
            resourceId = p2 as kotlin.String?,
            resourceName = p3 as kotlin.String?,
            cover = p4 as kotlin.String?,
            status = p5 as kotlin.Int?,
            syncKey = p6 as kotlin.Long?,
            createTime = p7 as kotlin.Long?,
            lastUpdateTime = p8 as kotlin.Long?,
            lastVisitTime = p9 as kotlin.Long?,
            clientArchiveId = p10 as kotlin.String?,
            archiveId = p11 as kotlin.String?,
            archiveName = p12 as kotlin.String?,
            archiveCover = p13 as kotlin.String?,
            archiveStatus = p14 as kotlin.Int?,
            uploadStatus = p15 as kotlin.Int?,
            progress = p16 as kotlin.Int?,
            bookCount = p17 as kotlin.Long,
        )
            else -> UnReportBookmark(
            dataId = p1 as kotlin.String,
            resourceId = p2 as kotlin.String,
            tocTitle = p3 as kotlin.String?,
            summary = p4 as kotlin.String?,
            filePosition = p5 as kotlin.Int,
            pagePath = p6 as kotlin.String,
            firstWordOffset = p7 as kotlin.Int,
            dataStatus = p8 as kotlin.Int,
            versionCode = p9 as kotlin.Int,
            createTime = p10 as kotlin.Long,
            lastUpdateTime = p11 as kotlin.Long,
            remoteId = p12 as kotlin.String?,
            conflictRemoteId = p13 as kotlin.String?,
            syncKey = p14 as kotlin.Long?,
            dataType = p15 as kotlin.String?,
            uploadStatus = p16 as kotlin.Int?,
            localRevision = p17 as kotlin.Long?,
        )
        }
    }
}
