/*
 * Prepares one file for download by running suspend lookups in a fixed order and reducing the
 * result to a PlanState. start plugs FileRepository lookups, each called with an empty key, into
 * fetchLicense. fetchLicense fetches the file entity first, then either hands the id to
 * resolveDownload when a resolver is given, or checks upgrade, builds the download entity, fetches
 * the URL and checks the license in turn. The first stage that throws or returns an unusable value
 * ends the chain with a FailedState naming that stage. A ReadyState2 plan is returned only when
 * every stage passes.
 */
package app.trial

import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.DownloadOutcome
import com.pelnetec.talnenia.tools.download.DownloadOutcomeValue
import com.pelnetec.talnenia.tools.download.ReadyState
import com.pelnetec.talnenia.tools.download.DownloadSession3
import entity.store.serializers.FileEntity
import entity.store.serializers.Timestamp2
import java.util.concurrent.CancellationException

/**
 * 下载准备：先取文件实体，再依次检查升级、构建下载实体、抓取下载地址并校验授权。
 */
object DownloadFlow {

    /**
     * 开启下载准备流程……使用默认的各段抓取实现，按顺序抓取文件实体、检查升级、构建下载实体、抓取地址，最后校验授权。
     */
    suspend fun start(
        prepareFileEntity: suspend () -> FileEntity?,
        resolveDownloadFn: (suspend (String) -> DownloadOutcome)? = null,
        session: DownloadSession3
    ): PlanState {
        // Only the stage implementations are fixed here; ordering and failure mapping happen in
        // fetchLicense, and resolveDownloadFn is passed through unchanged.
        return fetchLicense(
            fetchFileEntity = prepareFileEntity,
            buildDownloadEntity = { id -> FileRepository.Companion.getDownloadEntity(id, key = "") },
            fetchDownloadUrl = { id -> FileRepository.Companion.fetchUrlEntityForMobile(id, key = "") },
            fetchLicenseStatus = { id -> FileRepository.Companion.getLicenseEntity(id, key = "") },
            checkUpgradeRequired = { id -> FileRepository.Companion.isUpgradeRequired(id, key = "") },
            resolveDownloadFn = resolveDownloadFn,
            session = session
        )
    }

    /**
     * 执行下载准备流程……按顺序执行各段，任一段失败即返回对应失败阶段；给出 resolveDownloadFn 时，取到文件实体后改由它裁决结果。
     */
    suspend fun fetchLicense(
        fetchFileEntity: suspend () -> FileEntity?,
        buildDownloadEntity: suspend (String) -> DownloadTask?,
        fetchDownloadUrl: suspend (String) -> Timestamp2?,
        fetchLicenseStatus: suspend (String) -> Boolean,
        checkUpgradeRequired: suspend (String) -> Boolean,
        resolveDownloadFn: (suspend (String) -> DownloadOutcome)? = null,
        session: DownloadSession3
    ): PlanState {
        // getOrElse is inline, so the return inside its lambda leaves fetchLicense at once, and
        // the caught throwable becomes the failure cause.
        val fileEntity = runCatching { fetchFileEntity() }
            .getOrElse { return FailedState(DownloadStep.FETCH_FILE_ENTITY, it) }
        // A null entity or an empty id fails with a null cause, which tells a missing result apart
        // from a thrown error.
        if (fileEntity == null || fileEntity.id.isEmpty())
            return FailedState(DownloadStep.FETCH_FILE_ENTITY, null)
        val fileId = fileEntity.id

        // With a resolver present, the upgrade, entity, URL and license stages never run.
        if (resolveDownloadFn != null) {
            return resolveDownload(fileId, resolveDownloadFn, session)
        }

        val upgradeRequired = runCatching { checkUpgradeRequired(fileId) }
            .getOrElse { return FailedState(DownloadStep.CHECK_UPGRADE_REQUIRED, it) }
        // True means an upgrade is needed, so the flow stops before any download entity is built.
        if (upgradeRequired) return FailedState(DownloadStep.CHECK_UPGRADE_REQUIRED, null)

        val downloadEntity = runCatching { buildDownloadEntity(fileId) }
            .getOrElse { return FailedState(DownloadStep.BUILD_DOWNLOAD_ENTITY, it) }
        // A null or empty description rejects the entity.
        if (downloadEntity == null || downloadEntity.description.isNullOrEmpty())
            return FailedState(DownloadStep.BUILD_DOWNLOAD_ENTITY, null)

        val urlEntity = runCatching { fetchDownloadUrl(fileId) }
            .getOrElse { return FailedState(DownloadStep.FETCH_DOWNLOAD_URL, it) }
        if (urlEntity == null || urlEntity.label.isEmpty())
            return FailedState(DownloadStep.FETCH_DOWNLOAD_URL, null)

        val hasLicense = runCatching { fetchLicenseStatus(fileId) }
            .getOrElse { return FailedState(DownloadStep.FETCH_LICENSE, it) }
        // The license check runs last, so a plan is produced only after it returns true.
        if (!hasLicense) return FailedState(DownloadStep.FETCH_LICENSE, null)

        // transfer and session are not set on this path.
        return ReadyState2(
            plan = DownloadPlan(
                fileId = fileId,
                downloadEntity = downloadEntity,
                urlEntity = urlEntity
            )
        )
    }

    /**
     * 判定下载准备结果……按结局给出就绪计划、需要升级的失败，或在尚未切换时抛出异常；取消异常原样抛出。
     */
    suspend fun resolveDownload(
        fileId: String,
        resolveDownloadFn: suspend (String) -> DownloadOutcome,
        session: DownloadSession3
    ): PlanState {
        val outcome = try {
            resolveDownloadFn(fileId)
        } catch (cancelled: CancellationException) {
            // This catch comes before the general Exception catch, so coroutine cancellation
            // propagates instead of becoming a FailedState.
            throw cancelled
        } catch (error: Exception) {
            // Any other exception from the resolver is reported as a URL-fetch failure.
            return FailedState(DownloadStep.FETCH_DOWNLOAD_URL, error)
        }

        // For ReadyState, the outcome's own session is used when it is non-null; otherwise the
        // caller's session is used.
        return when (outcome) {
            // error() throws IllegalStateException, so a CANCELLED outcome produces no state at
            // all.
            DownloadOutcomeValue.CANCELLED -> error("下载准备尚未完成v1切换")
            is ReadyState -> ReadyState2(
                plan = DownloadPlan(
                    fileId = fileId,
                    downloadEntity = outcome.data,
                    urlEntity = outcome.url,
                    transfer = outcome.transfer,
                    session = outcome.session ?: session
                )
            )
            // FAILURE is reported as an upgrade-required failure with no cause.
            DownloadOutcomeValue.FAILURE -> FailedState(DownloadStep.CHECK_UPGRADE_REQUIRED, null)
            // SUCCESS builds new entities that carry only the id; for example, fileId "f1" gives
            // description "f1" and zone "f1".
            DownloadOutcomeValue.SUCCESS -> ReadyState2(
                plan = DownloadPlan(
                    fileId = fileId,
                    downloadEntity = DownloadTask().apply { description = fileId },
                    urlEntity = Timestamp2().also { it.zone = fileId },
                    session = session
                )
            )
        }
    }
}
