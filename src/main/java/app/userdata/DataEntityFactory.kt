/*
 * Builds a CloudSync from seven row values and reorders them: upload status, update time and
 * create time go before the data id, the remote ids and the data type.
 */
package app.userdata

import app.library.CloudSync

internal class DataEntityFactory : Function7<String, String?, String?, Long, String, Int, Long, CloudSync> {
    override fun invoke(dataId: String, remoteId: String?, conflictRemoteId: String?, updateTimeMs: Long, dataType: String, uploadStatus: Int, createTimeMs: Long): CloudSync {
        return CloudSync(
            uploadStatus,
            updateTimeMs,
            createTimeMs,
            dataId,
            remoteId,
            conflictRemoteId,
            dataType
        )
    }
}
