package com.pelnetec.talnenia.drm

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.system.Os
import android.system.OsConstants
import androidx.appcompat.widget.n3_2
import drm.DrmCrypto
import drm.UserResourceRef
import app.epub.TaskDispatcher
import app.diagnostics2.DiagnosticContext
import app.constants.DownloadState
import app.epub.util.DrmFormat
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import license.LicenseRepository
import network.isNetworkConnected
import app.reader5.ReaderContentRights
import app.reader5.ReaderStore
import renew.RenewRequest
import sdk.DrmDispatchers
import sdk.DrmSdk
import storage.protectedBookPath
import entity.store.serializers.LicenseType
import java.io.File
import java.util.UUID

/** Members of DrmFileOpener that nothing the app reaches calls (only the uncalled BackfillSuspendLambda and the
 * continuation stubs StartContinuation/LicenseContinuation); moved out unchanged: they need the DRM v2 SDK
 * (DrmSdk, license.LicenseRepository, renew.RenewRequest, DrmFormatRunner ...) that exists nowhere. */
private class DrmFileOpenerPending {
    suspend fun openOfflineBook(
        validator: BookFileValidator,
        userRef: UserResourceRef,
        isCurrent: () -> Boolean,
    ): Pair<BookDrmSession, Boolean> {
        val file = validator.file
        val slot = validator.slot
        val book = validator.stored
        val client = DrmSdk.createNetworkClient()
        val identity = book.descriptor.identity
        // The book file must resolve to the slot entry named by the descriptor id. Comparing
        // canonical paths makes a symlink or ".." that lands elsewhere fail as INVALID.
        if (file.canonicalFile != File(slot, book.descriptorId).canonicalFile) throw DrmOpenException(DrmFormat.INVALID)
        val userId = userRef.userId
        val canCheckRemote = isNetworkConnected()
        var resourceRef: UserResourceRef? = null
        // The resource ref is captured only while the account generation is still valid. Otherwise
        // the open is cancelled rather than failed, so openBook closes telemetry without reporting
        // an open result.
        if (!client.licenseIndex.runIfTicketValid(userRef) { resourceRef = it }) throw CancellationException("DRM 开书所属账号代次已结束")
        val refresher = client.licenseIndex
        val activator = DrmLoginFlow(client, userId, book, isCurrent)
        val runner = LicenseRepository(refresher, activator) {}
        val (license, licenseGranted) = runner.runLicenseRequest(requireNotNull(resourceRef), canCheckRemote)
        val options = license.options
        // The account generation may have ended while the license request was running.
        var currentRef: UserResourceRef? = null
        if (!client.licenseIndex.runIfTicketValid(userRef) { currentRef = it }) {
            throw DrmOpenException(DrmFormat.WDRM_V2, reason = DiagnosticReason.ACCOUNT_CHANGED)
        }
        // The scope and vault use this re-checked ref, not the caller's userRef, so the session
        // carries the version current after the license request.
        val currentUser = requireNotNull(currentRef)
        val stored = validator.stored
        val sdkClient = DrmSdk.createNetworkClient()
        val storedIdentity = stored.descriptor.identity
        val ownerId = currentUser.userId
        val online = isNetworkConnected()
        val authorization = DrmPlaintextAuthorization(options.licenseId, ReaderContentRights(options.rights.copyLimit, options.rights.tts))
        val scope = DrmPlaintextScope(ownerId, storedIdentity.resourceId, storedIdentity.artifactKind, storedIdentity.artifactId, currentUser.version, authorization)
        // Any unwrap exception becomes stage "unwrap". When offline, it is also reported as
        // "unwrap-failed".
        val key = try {
            DrmCrypto.unwrapLicenseKey(options, TaskDispatcher.getDeviceKey())
        } catch (_: Exception) {
            if (!online) sdkClient.retryPolicy.report("drm_offline_open_failed", mapOf("resourceId" to storedIdentity.resourceId, "reason" to "unwrap-failed"))
            throw DrmOpenException(DrmFormat.WDRM_V2, "unwrap")
        }
        val vault = LicenseVault(
            currentUser.resourceId to currentUser.kind,
            sdkClient.lockHolder::current,
            { sdkClient.licenseIndex.isCurrent(currentUser) },
            { sdkClient.licenseRepository.refresh(ownerId, storedIdentity, options, isCurrent) },
            validator::isIntact,
        )
        val session = BookDrmSession(
            validator.file,
            stored.descriptor,
            key,
            ReaderContentRights(options.rights.copyLimit, options.rights.tts),
            vault::isCurrent,
            validator.integrityChecker,
        ) { scope }
        // The session is bound only if the ticket is still valid at that moment. Otherwise it is
        // released, closed and rejected, so an unbound session is never returned.
        if (sdkClient.licenseIndex.runIfTicketValid(currentUser) { session.bind(scope) }) {
            val descriptor = stored.descriptor
            val guard = LicenseRepository(session, isCurrent, vault::isCurrent)
            val request = RenewRequest(scope, currentUser, descriptor, options, isCurrent)
            val registry = DrmRenewScheduler.registry
            val onRenew = { guard.renew(scope) }
            val onCancel = { request.cancel() }
            val renew: suspend () -> Unit = { request.execute() }
            // Replace any earlier registration of this session for the same scope.
            synchronized(registry) {
                val entries = registry.entries
                val existing = entries[scope] ?: emptyList()
                // The filter compares by reference, so only this same session object is replaced
                // and other sessions under the same scope are kept. With [A, B] registered,
                // re-registering A gives [B, A'].
                entries[scope] = existing.filter { it.session !== session } + RenewEntry(session, onRenew, onCancel, renew)
            }
            val trigger = ValidationTrigger.OPEN
            // Validation is launched in the background after registration, so the open returns
            // without waiting for it.
            DrmRenewScheduler.scope.launch(DrmDispatchers.background) { DrmRenewScheduler.validate(trigger) }
            return session to licenseGranted
        }
        session.release(DiagnosticReason.ACCOUNT_CHANGED)
        session.close()
        throw DrmOpenException(DrmFormat.WDRM_V2, reason = DiagnosticReason.ACCOUNT_CHANGED)
    }

    suspend fun prepareSource(context: Context, path: String, name: String, userIdentity: String, type: LicenseType): ReaderStore {
        val userId = DrmSdk.requireSdk().config.accountEpoch.loadUserToken()?.userId.orEmpty()
        val client = DrmSdk.createNetworkClient()
        // A ticket for a user other than the token's user is dropped. The diagnostic version then
        // falls back to 0.
        val expectedRef = client.licenseIndex.createTicket(userIdentity, type.name.lowercase(), "", null)?.takeIf { it.userId == userId }
        // An empty or "Anonymous" user gets no protected directory, so no cached artifact is
        // loaded.
        val userDir = userId.takeIf { it.isNotEmpty() && it != "Anonymous" }?.let { File(protectedBookPath(context.noBackupFilesDir, it, name)) }
        val leaseScope = client.lockHolder.value.get()
        val verifiedPackage = userDir?.let { client.licenseRepository.loadCachedArtifact(it, userId, userIdentity, type.name.lowercase(), false) }
        val source = File(path)
        val operationId = UUID.randomUUID().toString()
        val diagnostic = DiagnosticContext(operationId, userIdentity, type.name.lowercase(), "drm_format", expectedRef?.version ?: 0L)
        var converted = false
        var fileLease: DrmFileHandle? = null
        try {
            val callbacks = n3_2(
                { handle -> fileLease = handle; converted = handle.verify(source, verifiedPackage, diagnostic) },
                { diagnostic.report(context) },
                { protectedBookPath(context.noBackupFilesDir, userId, name) },
                { fileLease = DrmFileHandle.open(source, userDir, verifiedPackage, expectedRef, leaseScope); fileLease },
                { client.licenseIndex.isCurrent(expectedRef, userId) },
                { converted },
                { diagnostic.describe(source, type, expectedRef) },
            )
            return DrmFormatRunner(4, callbacks).run()
        } finally {
            // This closes whichever lease a callback stored last, even when run throws.
            fileLease?.close()
        }
    }

    companion object {
        @JvmStatic
        suspend fun openBook(validator: BookFileValidator, userRef: UserResourceRef, isCurrent: () -> Boolean): BookDrmSession {
            val identity = validator.stored.descriptor.identity
            val user = identity.artifactKind
            val bookId = identity.resourceId
            val diagnostic = DiagnosticContext(UUID.randomUUID().toString(), bookId, user, "drm_open", userRef.version)
            val scope = DrmSessionTelemetry(bookId, user, DrmSdk.createNetworkClient().retryPolicy, ReaderEventReporter(diagnostic))
            return try {
                val opened = sharedInstance.openOfflineBook(validator, userRef, isCurrent)
                opened.first.apply { attachTelemetry(scope, opened.second) }
            } catch (error: CancellationException) {
                scope.close()
                throw error
            } catch (error: Exception) {
                val openError = error as? DrmOpenException
                // Offline failures at stage "license" get an extra "no-license" report before the
                // open result.
                if (!isNetworkConnected() && openError?.stage == "license") {
                    DrmSdk.createNetworkClient().retryPolicy.report("drm_offline_open_failed", mapOf("resourceId" to identity.resourceId, "reason" to "no-license"))
                }
                // A failure that is not a DrmOpenException is reported as stage "parse" with code
                // -2.
                scope.reportOpen(false, isNetworkConnected(), false, openError?.stage ?: "parse", openError?.code ?: -2)
                scope.close()
                throw error
            }
        }
    }
}
