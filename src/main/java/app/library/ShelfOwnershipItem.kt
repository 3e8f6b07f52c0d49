/*
 * Holds one shelf entry with its archive, upload and progress state as an immutable value. Its
 * equality, hashing and text form are built from all fifteen fields. equals and hashCode visit the
 * fields in the same order, and hashCode reads every field that equals compares, so equal
 * instances always produce equal hashes. It carries the same fields as ShelfCategoriesItem except
 * categoriesJson.
 */
package app.library

import ui.layout.HashUtils
import app.talnenia.functions.StringUtils2
import app.parcel.TextBuilder

class ShelfOwnershipItem(
    val itemId: String?,
    val resourceId: String,
    val resourceName: String?,
    val cover: String?,
    val status: Int,
    val syncKey: Long,
    val createTime: Long,
    val lastUpdateTime: Long,
    val lastVisitTime: Long,
    val clientArchiveId: String,
    val archiveId: String?,
    val archiveName: String?,
    val archiveStatus: Long?,
    val uploadStatus: Int,
    val progress: Int?,
) {
    /**
     * Returns false at the first differing field. Nullable fields such as archiveStatus and
     * progress are compared by value, and two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ShelfOwnershipItem) {
            return false
        }
        if (itemId != other.itemId) {
            return false
        }
        if (resourceId != other.resourceId) {
            return false
        }
        if (resourceName != other.resourceName) {
            return false
        }
        if (cover != other.cover) {
            return false
        }
        if (status != other.status) {
            return false
        }
        if (syncKey != other.syncKey) {
            return false
        }
        if (createTime != other.createTime) {
            return false
        }
        if (lastUpdateTime != other.lastUpdateTime) {
            return false
        }
        if (lastVisitTime != other.lastVisitTime) {
            return false
        }
        if (clientArchiveId != other.clientArchiveId) {
            return false
        }
        if (archiveId != other.archiveId) {
            return false
        }
        if (archiveName != other.archiveName) {
            return false
        }
        if (archiveStatus != other.archiveStatus) {
            return false
        }
        if (uploadStatus != other.uploadStatus) {
            return false
        }
        if (progress != other.progress) {
            return false
        }
        return true
    }

    // Field-by-field 31-based hash; null fields count as 0
    override fun hashCode(): Int {
        // A null itemId seeds the hash with 0 before resourceId is mixed in.
        var data = HashUtils.combineString((if (itemId == null) 0 else itemId.hashCode()) * 31, 31, resourceId)
        data = (data + (if (resourceName == null) 0 else resourceName.hashCode())) * 31
        data = (data + (if (cover == null) 0 else cover.hashCode())) * 31
        data = HashUtils.combineString(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineInt(status, data, 31), 31, syncKey), 31, createTime), 31, lastUpdateTime), 31, lastVisitTime), 31, clientArchiveId)
        // archiveId, archiveName and archiveStatus each add 0 when null and then multiply by 31. A
        // null therefore still advances the chain by one step before the later fields enter.
        data = (data + (if (archiveId == null) 0 else archiveId.hashCode())) * 31
        data = (data + (if (archiveName == null) 0 else archiveName.hashCode())) * 31
        data = (data + (if (archiveStatus == null) 0 else archiveStatus.hashCode())) * 31
        // uploadStatus is folded in through the helper before the nullable progress field,
        // matching the order equals uses.
        data = HashUtils.combineInt(uploadStatus, data, 31)
        // progress is added last without a multiply. A null progress adds 0, so for data 310 the
        // result is 310. Int overflow wraps silently.
        return data + (if (progress != null) progress.hashCode() else 0)
    }

    override fun toString(): String {
        // The printed header reads GetShelfListByOwnershipType. Null fields appear as the text
        // null, and every line starts with a '|' marker ahead of the StringUtils2.trimMargin call.
        val sb: StringBuilder = TextBuilder.create("\n  |GetShelfListByOwnershipType [\n  |  itemId: ", itemId, "\n  |  resourceId: ", resourceId, "\n  |  resourceName: ")
        sb.append(resourceName)
        sb.append("\n  |  cover: ")
        sb.append(cover)
        sb.append("\n  |  status: ")
        sb.append(status)
        sb.append("\n  |  syncKey: ")
        sb.append(syncKey)
        sb.append("\n  |  createTime: ")
        sb.append(createTime)
        sb.append("\n  |  lastUpdateTime: ")
        sb.append(lastUpdateTime)
        sb.append("\n  |  lastVisitTime: ")
        sb.append(lastVisitTime)
        sb.append("\n  |  clientArchiveId: ")
        sb.append(clientArchiveId)
        sb.append("\n  |  archiveId: ")
        sb.append(archiveId)
        sb.append("\n  |  archiveName: ")
        sb.append(archiveName)
        sb.append("\n  |  archiveStatus: ")
        sb.append(archiveStatus)
        sb.append("\n  |  uploadStatus: ")
        sb.append(uploadStatus)
        sb.append("\n  |  progress: ")
        sb.append(progress)
        sb.append("\n  |]\n  ")
        return StringUtils2.trimMargin(sb.toString())
    }
}
