package com.pelnetec.talnenia.tools.download

import app.entity.DownloadTask
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.drm.FileTicket
import com.pelnetec.talnenia.drm.LicenseKey
import drm.BookPackage
import drm.DrmDescriptor
import drm.DrmTelemetry
import drm.FailureAction
import drm.FailureResult
import drm.HttpResponse
import drm.LicenseClient
import drm.RenewSkipped
import drm.TrialGate
import drm.UserResourceRef
import io.ktor.client.HttpClient
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.request.header
import io.ktor.client.statement.readRawBytes
import io.ktor.http.HttpHeaders
import java.io.File
import java.util.concurrent.CancellationException
import v9.Logger2

/**
 * What DrmLicenseDownloader prepares a protected (v2) file with, for one download session: the licence index
 * ([trialGate]) that its tickets are taken from and checked against, the artifact server (through the first
 * commit's LicenseClient), the licence client of the account's licence manager, and the file's artifact kept on
 * the device.
 */
class ShelfRepository(
    val trialGate: TrialGate,
    /** The name the v2 artifact of (task, user, expected name) is kept under in the file's folder. */
    val primaryCipher: (DownloadTask, String, String?) -> Any?,
    /** The v2 package kept for (task, user, expected name), or null when none is kept. */
    val secondaryCipher: (DownloadTask, String, String?) -> Any?,
    /** Whether the kept package (user, package) is still whole on the device. */
    val validator: (String, BookPackage) -> Any?,
    /** The artifact of (resource, expected name, reusable local package) from the DRM backend (a LicenseResponse). */
    val licenseRequester: suspend (String, String?, Boolean) -> Any?,
    /** Fetches the licence of (user, descriptor); a refused licence throws DrmLicenseException. */
    val fetcher: suspend (String, DrmDescriptor) -> Any?,
    /** The name of the v2 artifact now kept for (task, user, epoch), or null when none is. */
    val drmCipher: (DownloadTask, String, Long) -> String?,
    /** Takes the ticket of a v2 artifact whose session is resumed: its file is downloaded again. */
    val onResource: (UserResourceRef) -> Unit,
) {
    companion object {
        /** The artifact's name in the file's folder: v2 artifacts are kept as "v2-FILE". */
        fun artifactName(task: DownloadTask): String = "v2-" + task.description

        /**
         * The preparation steps of [session]'s protected file of [kind] ("full" or "trial"), kept in the folder [dir].
         * No v2 package is kept on the device by anything in the build (its transfer, DrmLicenseDownloader's ready
         * state, is not run), so none is found to reuse.
         */
        fun forSession(session: DownloadSession3, kind: String, dir: String): ShelfRepository {
            val index = requireNotNull(session.accessToken) { "下载原始账号能力已结束" }
            val repository = SdkInitializer.requireSdk().userRepository
            val client = LicenseClient(
                { resourceId, _, _ ->
                    // The artifact list of the resource, asked as the account's key requests are (its client, no caching).
                    repository.sdk.requireLoginOrThrow()
                    (repository.userApi.c as HttpClient).prepareGet {
                        url(repository.sdk.getTalneNiaApiHost() + "/v2/resources/$resourceId/artifacts")
                        header(HttpHeaders.CacheControl, "no-store")
                        header(HttpHeaders.Pragma, "no-cache")
                    }.execute { HttpResponse(it.status.value, it.readRawBytes()) }
                },
                object : DrmTelemetry {
                    override fun report(event: String, fields: Map<String, Any>) {
                        Logger2.log("DrmLicenseDownloader", "[DRM] $event $fields")
                    }
                },
            )
            return ShelfRepository(
                trialGate = index,
                primaryCipher = { task, _, _ -> artifactName(task) },
                secondaryCipher = { _, _, _ -> null },
                validator = { _, pkg -> File(dir, pkg.fileName).let { it.isFile && it.length() == pkg.size } },
                licenseRequester = { resourceId, _, canReuse ->
                    client.fetchLicense(resourceId, kind, canReuse, { false }, session::isAccountReady)
                },
                // The licence, from the account's licence manager's licence client (its lazyCache: drm/FetchRepository
                // is not in the build, and the LicenseRenewalClient that stands there fails every fetch).
                fetcher = { user, descriptor ->
                    val outcome = SdkInitializer.createNetworkClient().lazyCache.value
                        .getOrFetch(user, descriptor) { index.value }
                    when (outcome) {
                        is FailureResult -> throw DrmLicenseException(outcome.code, outcome.action == FailureAction.BACKOFF)
                        RenewSkipped -> throw CancellationException("DRM 会话已结束")
                        else -> outcome
                    }
                },
                drmCipher = { task, _, _ ->
                    session.fetchWithSession { it.findFile(task.description) }?.fileName?.takeIf { it.startsWith("v2-") }
                },
                onResource = { ticket ->
                    // The resumed artifact (named artifactName) is downloaded again under its ticket, as a protected
                    // book's redownload.
                    val fileId = ticket.artifactId.removePrefix("v2-")
                    synchronized(DownloadManager.pendingRedownloads) {
                        DownloadManager.pendingRedownloads.tickets[LicenseKey(ticket.userId, ticket.resourceId, fileId)] = FileTicket(ticket, fileId)
                    }
                },
            )
        }
    }
}
