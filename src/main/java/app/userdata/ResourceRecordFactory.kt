/*
 * Wraps the UnReportNote constructor as a 22-argument function object. Code that expects a
 * Function22 can then build a note record from one row's values, passed in the same order as the
 * constructor's parameters.
 */
package app.userdata

import app.library.UnReportNote

class ResourceRecordFactory : Function22<String, String, String?, String?, Int, String, Int, Int, Int, String?, String?, String?, Int, Int, Long, Long, String?, String?, Long?, String?, Int?, Long?, UnReportNote> {
    /**
     * Arguments pass through unchanged. Swapping two same-typed parameters, such as
     * wordStartOffset and wordEndOffset, still compiles but fills the wrong fields.
     */
    override fun invoke(dataId: String, resourceId: String, highlightColorType: String?, summary: String?, filePosition: Int, pagePath: String, wordStartOffset: Int, wordEndOffset: Int, markStyle: Int, noteTitle: String?, noteText: String?, tocTitle: String?, dataStatus: Int, versionCode: Int, createTime: Long, lastUpdateTime: Long, remoteId: String?, conflictRemoteId: String?, syncKey: Long?, dataType: String?, uploadStatus: Int?, localRevision: Long?) = UnReportNote(dataId, resourceId, highlightColorType, summary, filePosition, pagePath, wordStartOffset, wordEndOffset, markStyle, noteTitle, noteText, tocTitle, dataStatus, versionCode, createTime, lastUpdateTime, remoteId, conflictRemoteId, syncKey, dataType, uploadStatus, localRevision)
}
