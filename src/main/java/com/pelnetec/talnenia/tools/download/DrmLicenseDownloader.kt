/*
 * Negotiates a DRM license for a download task and turns the answer into an outcome: reuse a local
 * package, fail, cancel, or return a ready transfer. decryptWithRetry is the entry point; it reads
 * the request and the local package under the gate's lock, asks licenseRequester for a response
 * and branches on its type, sending a SuccessResponse to fetchLicense. fetchLicense checks the
 * artifact's identity, calls the fetcher, and then either runs the reuse action through the gate
 * or creates a ticket for a new transfer. After each outside call the trial gate is checked again,
 * and a failed check becomes a CancellationException.
 */
package com.pelnetec.talnenia.tools.download

import com.pelnetec.talnenia.drm.DrmDispatchFunction
import drm.BookPackage
import drm.CodeOnly
import drm.DrmActionTask
import drm.DrmArtifact
import drm.EmptyResponse
import drm.Flagged
import drm.LicenseResponse
import drm.SuccessResponse
import drm.UserResourceRef
import app.entity.DownloadTask
import com.pelnetec.talnenia.entity.DownloadDataEntity
import java.util.concurrent.CancellationException
import entity.store.serializers.Timestamp2
import app.ui.DrmVerifyLambda

class DrmLicenseDownloader(val session: ShelfRepository) {

    companion object {
        /** 业务可重试的错误码 */
        @JvmField
        val RETRY_ERROR_CODES = setOf(1706, 1707)
    }

    /**
     * Runs DrmDispatchFunction(8) through the trial gate; if the gate refuses the user's ticket,
     * the result is a CancellationException rather than a returned outcome.
     */
    fun checkSession(user: UserResourceRef) {
        if (!session.trialGate.runIfTicketValid(user, DrmDispatchFunction(8))) {
            throw CancellationException("DRM 会话已结束")
        }
    }

    fun resolveV2Session(
        user: UserResourceRef,
        task: DownloadTask,
        request: String,
        expectedFileName: String?,
    ): DownloadOutcome? {
        // Example: fileName "v2-abc" gives true; fileName "book.epub" with a null expectedFileName
        // gives false.
        val v2Resume = task.fileName?.startsWith("v2-") == true || (expectedFileName != null && expectedFileName == task.fileName)
        // The verify lambda runs only while the ticket is valid, and it receives the v2Resume flag
        // computed above.
        if (!session.trialGate.runIfTicketValid(user, DrmVerifyLambda(1, this, task, user, request, v2Resume))) {
            throw CancellationException("DRM 会话已结束")
        }
        // A resumed v2 file yields CANCELLED; otherwise null leaves the outcome to the caller.
        if (v2Resume) return DownloadOutcomeValue.CANCELLED
        return null
    }

    suspend fun fetchLicense(
        task: DownloadTask,
        request: String,
        user: UserResourceRef,
        pkg: BookPackage?,
        fileName: String,
        artifact: DrmArtifact,
    ): DownloadOutcome? {
        val descriptor = artifact.descriptor
        val identity = descriptor.identity
        // Throws IllegalArgumentException when the artifact names a different resource than
        // task.url or a kind other than the user's.
        require(identity.resourceId == task.url && identity.artifactKind == user.kind) {
            "DRM 制品身份不匹配"
        }
        // All four checks must hold; a null pkg makes this false without reading any field.
        val canReuse =
            pkg != null &&
                pkg.descriptor == descriptor &&
                pkg.size == artifact.size &&
                pkg.artifactId == artifact.artifactId
        // An artifact without a checksum may go on only when the local package can be reused.
        if (artifact.checksum == null && !canReuse) {
            throw DrmPrepareException(1702)
        }
        try {
            session.fetcher.invoke(request, descriptor)
        } catch (e: DrmLicenseException) {
            // A non-retryable code is rethrown as DrmPrepareException, so decryptWithRetry can
            // reroute it (1753) or retry it (1706, 1707); a retryable one returns FAILURE without
            // throwing.
            if (!e.retryable) throw DrmPrepareException(e.code)
            return DownloadOutcomeValue.FAILURE
        }
        // Confirms the session is still valid before acting on the fetch result.
        checkSession(user)
        if (canReuse) {
            // canReuse is a plain Boolean, so the compiler cannot smart-cast pkg; this call gives
            // the non-null type.
            requireNotNull(pkg)
            if (
                !session.trialGate.runIfTicketValid(
                    user,
                    DrmActionTask(this, task, user, pkg),
                )
            ) {
                throw CancellationException("DRM 会话已结束")
            }
            return DownloadOutcomeValue.SUCCESS
        }
        // A null ticket from createTicket counts as the session having ended.
        val lease = session.trialGate.createTicket(
            identity.resourceId,
            identity.artifactKind,
            identity.artifactId,
            null,
        ) ?: throw CancellationException("DRM 会话已结束")
        checkSession(user)
        task.downloadedSize = artifact.size
        task.speed = artifact.size
        val progress = Timestamp2()
        // Throws if the task has no description, before any ReadyState is built.
        progress.zone = requireNotNull(task.description)
        return ReadyState(progress, DownloadDataEntity(task), TransferSpecV2(artifact, lease, fileName))
    }

    /**
     * 协商 DRM 许可并准备下载；遇到可重试的错误码时可重新协商一次。
     */
    @Suppress("LongMethod")
    suspend fun decryptWithRetry(
        task: DownloadTask,
        user: String,
        expectedFileName: String?,
        userRef: UserResourceRef,
        /** 是否允许在可重试的错误码时重新协商一次 */
        allowMetered: Boolean = true,
    ): DownloadOutcome? {
        val gate = session.trialGate
        // 仅当会话仍属于该用户时才读取本地制品
        val pair = synchronized(gate.owner) {
            if (gate.value == user) {
                val request = session.primaryCipher(task, user, expectedFileName) as String
                val pkg = session.secondaryCipher(task, user, expectedFileName) as BookPackage?
                request to pkg
            } else {
                null
            }
        } ?: throw CancellationException("DRM 会话已结束")
        val (request, pkg) = pair
        // && skips the lock when pkg is null; if the user changed meanwhile, the block gives null,
        // which is not true, so canReuse is false.
        val canReuse = pkg != null && synchronized(gate.owner) {
            if (gate.value == user) session.validator.invoke(user, pkg) as Boolean else null
        } == true
        // The licenseRequester is told whether a valid local package exists, and EmptyResponse
        // below depends on that.
        val response = session.licenseRequester.invoke(task.url, expectedFileName, canReuse)
            as LicenseResponse
        checkSession(userRef)
        when (response) {
            is CodeOnly -> {
                // CodeOnly takes the v2 path, with the local package's file name as the expected
                // name.
                return resolveV2Session(userRef, task, request, pkg?.fileName)
            }

            is Flagged -> {
                // A disabled flag throws with the response's code; an enabled one gives FAILURE.
                if (!response.enabled) throw DrmPrepareException(response.code)
                return DownloadOutcomeValue.FAILURE
            }

            EmptyResponse -> {
                // EmptyResponse is only acceptable when the local package passed validation;
                // otherwise IllegalStateException.
                check(canReuse) { "本地 DRM 制品不可用" }
                requireNotNull(pkg)
                if (
                    !session.trialGate.runIfTicketValid(
                        userRef,
                        DrmActionTask(this, task, userRef, pkg),
                    )
                ) {
                    throw CancellationException("DRM 会话已结束")
                }
                return DownloadOutcomeValue.SUCCESS
            }

            is SuccessResponse -> {
                val name = request
                val artifact = response.artifact
                try {
                    return fetchLicense(task, user, userRef, pkg, name, artifact)
                } catch (exception: DrmPrepareException) {
                    // Code 1753 from fetchLicense falls back to the v2 session path rather than
                    // failing.
                    if (exception.errno == 1753) {
                        return resolveV2Session(userRef, task, request, pkg?.fileName)
                    }
                    // The retry passes allowMetered = false, so it happens at most once: a first
                    // 1707 renegotiates, and a second 1707 is rethrown.
                    if (allowMetered && exception.errno in RETRY_ERROR_CODES) {
                        return decryptWithRetry(task, user, expectedFileName, userRef, allowMetered = false)
                    }
                    throw exception
                }
            }

            else -> throw IllegalStateException("DRM 制品响应未知: $response")
        }
    }
}
