/*
 * Runs one book's migration as a blocking step. It first exits when the task is cancelled or the
 * book is superseded, then looks up a target resource and downloads the full package into the
 * temporary file. A rebuild step follows, and its failure only marks the result deferred. Every
 * early exit reports zero bytes.
 */
package app.drm.migration

import app.analytics.SessionAuthHost
import app.callbacks.DelegatingFunction1
import app.callbacks.DispatchingLambda
import app.callbacks.SwitchFunction0
import app.core3.BookStoreHelper
import drm.DownloadConfig
import drm.DrmArtifact
import drm.EpochBlockingRunner
import drm.UserResourceRef
import drm.WriteOutcome
import kotlinx.coroutines.CoroutineScope as a0_2
import tw.f1_2
import java.io.File

/**
 * Migrates a single book unless the task was cancelled or superseded.
 */
class MigrateTask(
    val cancelToken: f1_2?,
    val session: BookMigrator, val book: DrmV1MigrationBook,
    val artifact: DrmArtifact, val temporaryFile: File,
    scope: a0_2, val immediate: Boolean
) : Function0<Any?> {
    override fun invoke(): Any? {
        val sdk = session.state
        // Because && binds tighter than ||, a null token leaves only cancelStatus to check; a
        // stored cancelStatus is returned in place of plain CANCELLED.
        if (cancelToken != null && !cancelToken.b() || (sdk.config as BookStoreHelper).cancelStatus != null) {
            val cancelResult = (sdk.config as BookStoreHelper).cancelStatus
            return BookMigrator.createResult(cancelResult ?: MigrationResult.CANCELLED, 0)
        }
        val sdkRef = sdk.config as BookStoreHelper
        if (!sdkRef.isBookAvailable(book)) return BookMigrator.createResult(MigrationResult.SUPERSEDED, 0)
        if (BookStoreHelper.hasDownloadTask(book.fileId)) return BookMigrator.createResult(MigrationResult.SUPERSEDED, 0)
        val bgHost = sdk.target as SessionAuthHost
        val userId = bgHost.host as File
        val callback = DispatchingLambda(session, book, artifact, 19)
        val lookupContext = bgHost.state as DrmV1MigrationManager
        val lookupFn = DispatchingLambda(lookupContext, book, artifact, 20)
        // A missing runner or a null lookup result skips the download as PRECONDITION_FAILED,
        // which ends as SUPERSEDED below.
        val bgHolder = bgHost.store as EpochBlockingRunner?
        val fileId = bgHolder?.awaitValue(lookupFn) as UserResourceRef?
        val writeResult: WriteOutcome = if (fileId != null) {
            val authSession = bgHost.callback as DrmV1MigrationSession
            val downloadPackage = lookupContext.repository.packageBuilder.buildPackage(userId, authSession.user, book.resourceId, "full", true)
            // If the package, its artifact or its descriptor is null, artifactId is null and the
            // request is still made.
            val artifactId = downloadPackage?.artifact?.descriptor?.artifactId
            lookupContext.repository.downloader.handleRequest(
                DownloadConfig(fileId, artifactId, userId, temporaryFile, artifact,
                    SwitchFunction0(7, bgHost.listener as BookStoreHelper, book),
                    callback, true, ActionDispatcher(1))
            )
        } else WriteOutcome.PRECONDITION_FAILED
        if (writeResult != WriteOutcome.COMMITTED) return BookMigrator.createResult(MigrationResult.SUPERSEDED, 0)
        val rebuildOk = runCatching {
            val sdkConfig = sdk.config as BookStoreHelper
            val switcher = SwitchFunction0(5, session, book)
            val sdkHolder = sdkConfig.holder as EpochBlockingRunner?
            (sdkHolder?.awaitValue(DelegatingFunction1(2, switcher)) as Boolean?) ?: false
        }.getOrDefault(false)
        // The book already counts as MIGRATED here; a thrown, null or false rebuild only sets
        // deferred, and bytes is 0 for immediate runs, else artifact.size.
        val isDeferred = !rebuildOk
        return DrmV1BookMigrationResult(MigrationResult.MIGRATED, deferred = isDeferred, bytes = if (immediate) 0L else artifact.size)
    }
}
