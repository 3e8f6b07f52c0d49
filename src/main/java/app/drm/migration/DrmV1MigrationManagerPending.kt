package app.drm.migration

import com.pelnetec.talnenia.drm.FileUseTracker
import content.BookKeyInfo
import app.core3.AppComponent
import java.io.File
import drm.DrmLicenseManager
import license.LicenseEngine
import license.LicenseEngines
import pipeline.ContentMigrationStep
import pipeline.MigrationPipeline
import shared.ManagerCallback
import support.FinalizeMigrationStep
import support.SessionCallback
import tasks.KeyMigrationTask
import util.PathUtils

/** Members of DrmV1MigrationManager that nothing in the app calls; moved out unchanged: they need classes that exist
 * nowhere (shared.ManagerCallback, a one-argument MigrationGate, AppComponent.graph().keyStore, DrmLicenseManager.store,
 * MigrationJob, MigrationPipeline, ContentMigrationStep, KeyMigrationTask, SessionCallback, FinalizeMigrationStep,
 * LicenseEngine(s), BookKeyInfo, BookKeySelector, PathUtils). */
private class DrmV1MigrationManagerPending {
    val gate = MigrationGate(ManagerCallback(26, this))

    fun loadEngine(
        session: DrmV1MigrationSession
    ): LicenseEngine? {
        // The "full" record counts only while it still matches the session's user and generation.
        // A record for another user or generation returns null, and so does a missing account key.
        val record = licenseManager.store.findRecord("", "full", "", null)
            ?.takeIf { record ->
                record.user == session.user && record.generation == session.generation
            }
            ?: return null

        val graph = AppComponent.graph()
        val keyMaterial = graph.keyStore.loadKey(graph.accountRepository.currentAccountKey()) ?: return null

        return LicenseEngines.create(keyMaterial, licenseManager.store, record)
    }

    /**
     * Book files live under noBackupFilesDir, so Android leaves them out of backups.
     */
    fun resolveFile(
        session: DrmV1MigrationSession,
        fileId: String
    ): File = File(
        PathUtils.bookPath(context.noBackupFilesDir, session.user, fileId)
    )

    fun createJob(
        session: DrmV1MigrationSession,
        book: DrmV1MigrationBook
    ): MigrationJob {

        val bookFile = resolveFile(session, book.fileId)

        // The engine may be null; then the book key is null too, and the job is still built with
        // those nulls.
        val engine = loadEngine(session)
        val bookKey = engine?.query(BookKeySelector(book, 0)) as BookKeyInfo?

        val keyTask = KeyMigrationTask(this, engine, bookFile, session, bookKey, 2)

        val sessionCallback = SessionCallback(3, this, session)

        val contentStep = ContentMigrationStep(bookFile, this, session, keyTask, sessionCallback, engine)

        val finalizeStep = FinalizeMigrationStep(engine, bookFile, this, session)

        // The pipeline gets the same keyTask instance that contentStep holds.
        return MigrationJob(
            MigrationPipeline(sessionCallback, contentStep, keyTask, finalizeStep, FileUseTracker.DEFAULT)
        )
    }
}
