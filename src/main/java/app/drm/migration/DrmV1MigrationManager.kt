package app.drm.migration

import android.content.Context
import com.pelnetec.talnenia.drm.FileUseTracker
import content.BookKeyInfo
import app.core3.AppComponent
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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

/**
 * Holds the state shared by migration jobs; the scheduler is built lazily on first access.
 */
class DrmV1MigrationManager(
    val context: Context,
    val scope: CoroutineScope,
    storageMigrationJob: CompletableJob
) {
    /**
     * Volatile so that other threads see these flags without locking.
     */
    @Volatile
    var finished = false

    @Volatile
    var stopped = false

    @Volatile
    var state = 0

    /** Whether the app is in the foreground; set by the screens as the app enters and leaves it. */
    @Volatile
    var isForeground = false

    /** Set by the home screen when the app starts cold. */
    @Volatile
    var coldStarted = false

    /** Set by the home screen on logout, cleared on login. */
    @Volatile
    var loggedOut = false

    val storageMigrationJob: Job = storageMigrationJob

    val licenseManager: DrmLicenseManager = AppComponent.licenseManager()

    val preferences = MigrationPreferences(context)

    val pendingResult = AtomicReference<Any?>(null)

    val gate = MigrationGate(ManagerCallback(26, this))

    val scheduler: LicenseSyncManager by lazy { MigrationSessionFactory(this, 0).invoke() as LicenseSyncManager }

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

    fun currentSession(): DrmV1MigrationSession? {
        // A stopped manager or a logged-out account never yields a session.
        if (stopped) {
            return null
        }
        if (!AppComponent.graph().accountRepository.loginState.isLoggedIn()) {
            return null
        }
        val record = licenseManager.store.findRecord("", "full", "", null) ?: return null
        return DrmV1MigrationSession(record.user, record.generation)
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
