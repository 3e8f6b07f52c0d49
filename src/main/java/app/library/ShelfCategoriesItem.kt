/*
 * Holds one shelf entry with its archive, upload and progress state plus a categoriesJson string,
 * as an immutable value. Its equality, hash and text form cover all sixteen fields. equals and
 * hashCode walk the fields in the same order, and hashCode reads every field that equals compares.
 * Equal instances therefore always hash alike, so the class can serve as a key in hash-based
 * collections.
 */
package app.library

import ui.layout.HashUtils
import app.talnenia.functions.StringUtils2
import app.parcel.TextBuilder

class ShelfCategoriesItem(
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
    val categoriesJson: String,
) {
    /**
     * Nullable fields are compared with Kotlin ==, so two nulls count as equal and a null never
     * equals a non-null value. The first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ShelfCategoriesItem) {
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
        return categoriesJson == other.categoriesJson
    }

    // Field-by-field 31-based hash; null fields count as 0
    override fun hashCode(): Int {
        // A null itemId seeds the hash with 0 before resourceId is folded in.
        var data = HashUtils.combineString((if (itemId == null) 0 else itemId.hashCode()) * 31, 31, resourceId)
        // Each nullable field adds 0 when null and then multiplies by 31. For example, data 5 with
        // a null resourceName becomes (5 + 0) * 31 = 155.
        data = (data + (if (resourceName == null) 0 else resourceName.hashCode())) * 31
        data = (data + (if (cover == null) 0 else cover.hashCode())) * 31
        // The non-null fields from status through clientArchiveId are folded in one nested chain,
        // innermost call first. Status enters before syncKey, and clientArchiveId enters last.
        data = HashUtils.combineString(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineInt(status, data, 31), 31, syncKey), 31, createTime), 31, lastUpdateTime), 31, lastVisitTime), 31, clientArchiveId)
        data = (data + (if (archiveId == null) 0 else archiveId.hashCode())) * 31
        data = (data + (if (archiveName == null) 0 else archiveName.hashCode())) * 31
        data = (data + (if (archiveStatus == null) 0 else archiveStatus.hashCode())) * 31
        data = HashUtils.combineInt(uploadStatus, data, 31)
        data = (data + (if (progress != null) progress.hashCode() else 0)) * 31
        // categoriesJson is added without a trailing multiply, which ends the chain. Int overflow
        // wraps, so negative results are normal.
        return categoriesJson.hashCode() + data
    }

    override fun toString(): String {
        // The printed header reads GetShelfListWithCategoriesJson, not the class name. Each line
        // carries a '|' margin marker, and null fields are appended as the text null.
        val sb: StringBuilder = TextBuilder.create("\n  |GetShelfListWithCategoriesJson [\n  |  itemId: ", itemId, "\n  |  resourceId: ", resourceId, "\n  |  resourceName: ")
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
        sb.append("\n  |  categoriesJson: ")
        sb.append(categoriesJson)
        sb.append("\n  |]\n  ")
        return StringUtils2.trimMargin(sb.toString())
    }
}
