package app.shelf

import app.trial.DownloadPlan
import app.trial.DownloadStep
import app.trial.FailedState
import app.trial.PlanState
import app.trial.ReadyState2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.tools.download.DownloadManager
import entity.store.serializers.LicenseType
import entity.store.serializers.Timestamp2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block for a shelf book's trial download plan. [kind] 0: the account's trial file record
 * of [resourceId], the upgrade flag, the stored download record, the download address from the
 * API and the signed-in account's session, in that order. The first step that fails gives a
 * [FailedState] with that step.
 */
class DownloadRequest(
    private val resourceId: String,
    private val kind: Int,
    private val continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> PlanState {

    override suspend fun invoke(scope: CoroutineScope): PlanState {
        require(kind == 0) { "Unknown DownloadRequest kind $kind" }
        val sdk = SdkInitializer.core()

        val trialFile = runCatching { sdk.library.findDownload(resourceId, LicenseType.TRIAL) }
            .getOrElse { return FailedState(DownloadStep.FETCH_FILE_ENTITY, it) }
        val fileId = trialFile?.fileId
        if (trialFile == null || fileId.isNullOrEmpty()) return FailedState(DownloadStep.FETCH_FILE_ENTITY, null)

        if (trialFile.needUpgradeApp) return FailedState(DownloadStep.CHECK_UPGRADE_REQUIRED, null)

        val downloadEntity = runCatching { sdk.library.findFile(fileId) }
            .getOrElse { return FailedState(DownloadStep.BUILD_DOWNLOAD_ENTITY, it) }
        if (downloadEntity == null || downloadEntity.description.isEmpty())
            return FailedState(DownloadStep.BUILD_DOWNLOAD_ENTITY, null)

        val address = runCatching { sdk.api.getFileDownloadUrl(fileId) }
            .getOrElse { return FailedState(DownloadStep.FETCH_DOWNLOAD_URL, it) }
        if (address == null || address.downloadUrl.isEmpty()) return FailedState(DownloadStep.FETCH_DOWNLOAD_URL, null)
        val urlEntity = Timestamp2().also {
            it.label = address.downloadUrl
            it.millis = address.expiredin
            it.zone = fileId
        }

        // The licence itself is negotiated by the download manager; here only a ready session of
        // the signed-in account lets the plan through.
        val session = DownloadManager.currentSession()
        if (!session.isAccountReady()) return FailedState(DownloadStep.FETCH_LICENSE, null)

        return ReadyState2(
            DownloadPlan(fileId = fileId, downloadEntity = downloadEntity, urlEntity = urlEntity, session = session),
        )
    }
}
