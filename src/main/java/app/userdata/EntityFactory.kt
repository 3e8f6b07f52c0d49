/*
 * Builds library model objects from column values. Each function passes its arguments unchanged
 * and in the same order to a UserFileInfo or ArchiveListItem constructor, so argument order must
 * track that constructor's parameter order.
 */
package app.userdata

import app.library.ArchiveListItem
import app.library.UserFileInfo

/**
 * Builds a UserFileInfo; it is identical to ResourceIdSuffixedFileInfoFactory except for which
 * parameter name carries the trailing underscore.
 */
fun FileIdSuffixedFileInfoFactory(
    fileId_: String,
    resourceId: String,
    name: String?,
    path: String?,
    size: Long,
    type: String?,
    status: Int,
    createTime: Long,
    updateTime: Long,
): UserFileInfo = UserFileInfo(
    fileId_,
    resourceId,
    name,
    path,
    size,
    type,
    status,
    createTime,
    updateTime
)

/**
 * Same mapping as FileIdSuffixedFileInfoFactory; only the parameter names differ.
 */
fun ResourceIdSuffixedFileInfoFactory(
    fileId: String,
    resourceId_: String,
    name: String?,
    path: String?,
    size: Long,
    type: String?,
    status: Int,
    createTime: Long,
    updateTime: Long,
): UserFileInfo = UserFileInfo(
    fileId,
    resourceId_,
    name,
    path,
    size,
    type,
    status,
    createTime,
    updateTime
)

/**
 * Builds an ArchiveListItem; archiveId, archiveName, archiveCover, deletedTime and uploadStatus
 * may be null and are passed through as they are.
 */
fun EntityFactory(
    clientArchiveId: String,
    archiveId: String?,
    archiveName: String?,
    archiveCover:String?,
    status: Int,
    createTime: Long,
    lastUpdateTime: Long,
    deletedTime: Long?,
    uploadStatus: Int?,
): ArchiveListItem = ArchiveListItem(
    clientArchiveId,
    archiveId,
    archiveName,
    archiveCover,
    status,
    createTime,
    lastUpdateTime,
    deletedTime,
    uploadStatus

)
