/*
 * Holds one bookmark record as an immutable value. The record includes its location fields
 * (filePosition, pagePath, firstWordOffset), status, version, timestamps, and remote and sync
 * fields. Its equality, hash and text form cover all seventeen fields. equals and hashCode walk
 * the fields in declaration order, and hashCode reads every field that equals compares. Equal
 * bookmarks therefore always hash alike and can be deduplicated or used as keys in hash-based
 * collections.
 */
package app.library

import ui.layout.HashUtils
import app.talnenia.functions.StringUtils2
import app.parcel.TextBuilder

class UnReportBookmark(
    val dataId: String,
    val resourceId: String,
    val tocTitle: String?,
    val summary: String?,
    val filePosition: Int,
    val pagePath: String,
    val firstWordOffset: Int,
    val dataStatus: Int,
    val versionCode: Int,
    val createTime: Long,
    val lastUpdateTime: Long,
    val remoteId: String?,
    val conflictRemoteId: String?,
    val syncKey: Long?,
    val dataType: String?,
    val uploadStatus: Int?,
    val localRevision: Long?,
) {
    /**
     * Location, status and version fields are compared before the timestamps and the nullable
     * remote and sync fields. Two nulls compare equal, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is UnReportBookmark) {
            return false
        }
        if (dataId != other.dataId) {
            return false
        }
        if (resourceId != other.resourceId) {
            return false
        }
        if (tocTitle != other.tocTitle) {
            return false
        }
        if (summary != other.summary) {
            return false
        }
        if (filePosition != other.filePosition) {
            return false
        }
        if (pagePath != other.pagePath) {
            return false
        }
        if (firstWordOffset != other.firstWordOffset) {
            return false
        }
        if (dataStatus != other.dataStatus) {
            return false
        }
        if (versionCode != other.versionCode) {
            return false
        }
        if (createTime != other.createTime) {
            return false
        }
        if (lastUpdateTime != other.lastUpdateTime) {
            return false
        }
        if (remoteId != other.remoteId) {
            return false
        }
        if (conflictRemoteId != other.conflictRemoteId) {
            return false
        }
        if (syncKey != other.syncKey) {
            return false
        }
        if (dataType != other.dataType) {
            return false
        }
        if (uploadStatus != other.uploadStatus) {
            return false
        }
        if (localRevision != other.localRevision) {
            return false
        }
        return true
    }

    // Field-by-field 31-based hash; null fields count as 0
    override fun hashCode(): Int {
        // dataId and resourceId are non-null, so the hash starts from dataId's hash times 31 with
        // no null branch.
        var data = HashUtils.combineString(dataId.hashCode() * 31, 31, resourceId)
        data = (data + (if (tocTitle == null) 0 else tocTitle.hashCode())) * 31
        data = (data + (if (summary == null) 0 else summary.hashCode())) * 31
        // filePosition and then pagePath are mixed in by the helper calls, keeping the declaration
        // order that equals also follows.
        data = HashUtils.combineString(HashUtils.combineInt(filePosition, data, 31), 31, pagePath)
        data = HashUtils.combineInt(firstWordOffset, data, 31)
        data = HashUtils.combineInt(dataStatus, data, 31)
        // versionCode, createTime and lastUpdateTime enter in that order through one nested chain,
        // innermost call first.
        data = HashUtils.combineLong(HashUtils.combineLong(HashUtils.combineInt(versionCode, data, 31), 31, createTime), 31, lastUpdateTime)
        // From here on every field is nullable. Each adds 0 when null and then multiplies by 31;
        // for example, data 2 with a null remoteId gives (2 + 0) * 31 = 62.
        data = (data + (if (remoteId == null) 0 else remoteId.hashCode())) * 31
        data = (data + (if (conflictRemoteId == null) 0 else conflictRemoteId.hashCode())) * 31
        data = (data + (if (syncKey == null) 0 else syncKey.hashCode())) * 31
        data = (data + (if (dataType == null) 0 else dataType.hashCode())) * 31
        data = (data + (if (uploadStatus == null) 0 else uploadStatus.hashCode())) * 31
        // localRevision is added last with no multiply. Long.hashCode mixes its high and low 32
        // bits, and Int overflow wraps, so negative results are expected.
        return data + (if (localRevision != null) localRevision.hashCode() else 0)
    }

    override fun toString(): String {
        // The printed header reads GetUnReportBookmarkList. Null fields are appended as the text
        // null, and each line carries a '|' marker before StringUtils2.trimMargin is applied.
        val sb: StringBuilder =
            TextBuilder.create("\n  |GetUnReportBookmarkList [\n  |  dataId: ", dataId, "\n  |  resourceId: ", resourceId, "\n  |  tocTitle: ")
        sb.append(tocTitle)
        sb.append("\n  |  summary: ")
        sb.append(summary)
        sb.append("\n  |  filePosition: ")
        sb.append(filePosition)
        sb.append("\n  |  pagePath: ")
        sb.append(pagePath)
        sb.append("\n  |  firstWordOffset: ")
        sb.append(firstWordOffset)
        sb.append("\n  |  dataStatus: ")
        sb.append(dataStatus)
        sb.append("\n  |  versionCode: ")
        sb.append(versionCode)
        sb.append("\n  |  createTime: ")
        sb.append(createTime)
        sb.append("\n  |  lastUpdateTime: ")
        sb.append(lastUpdateTime)
        sb.append("\n  |  remoteId: ")
        sb.append(remoteId)
        sb.append("\n  |  conflictRemoteId: ")
        sb.append(conflictRemoteId)
        sb.append("\n  |  syncKey: ")
        sb.append(syncKey)
        sb.append("\n  |  dataType: ")
        sb.append(dataType)
        sb.append("\n  |  uploadStatus: ")
        sb.append(uploadStatus)
        sb.append("\n  |  localRevision: ")
        sb.append(localRevision)
        sb.append("\n  |]\n  ")
        return StringUtils2.trimMargin(sb.toString())
    }
}
