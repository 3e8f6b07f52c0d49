package app.drm.migration

import android.content.Context
import core.AppComponents as AppComponent
import app.tts4.SdkInitializer
import java.util.concurrent.atomic.AtomicReference
import account.store.UserDbHelper
import app.util9.BookPaths
import java.io.File
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import drm.DrmLicenseManager
import drm.EpochBlockingRunner
import android.net.ConnectivityManager
import app.sync3.FileDownloadRepository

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

    /** The stored v2 artifact records the scan compares the v1 downloads with. */
    val repository = MigrationRepository()

    val pendingResult = AtomicReference<Any?>(null)

    /** Full-access legacy books on disk whose current file differs from their id, as of the last scan. */
    @Volatile
    var legacyBookCount = 0

    val scheduler: LicenseSyncManager by lazy { MigrationSessionFactory(this, 0).invoke() as LicenseSyncManager }

    /**
     * The user database of [session]'s account, or null when that account is not the one signed in
     * (only the signed-in account's database is open) or it has none.
     */
    fun database(session: DrmV1MigrationSession): UserDbHelper? {
        val sdk = SdkInitializer.requireSdk()
        if (sdk.account.session.currentUserId() != session.user) {
            return null
        }
        return sdk.userRepository.query({ it }, false)
    }

    /** Where the book file [fileId] of [session]'s account belongs: its account-scoped protected-book folder. */
    fun bookDirectory(session: DrmV1MigrationSession, fileId: String): File =
        File(BookPaths.protectedBookPath(context.noBackupFilesDir, session.user, fileId))

    /** The migration of [book] for [session] (see [BookMigrator]). */
    fun createPipeline(session: DrmV1MigrationSession, book: DrmV1MigrationBook): BookMigrator =
        BookMigrator(this, session, book)

    /**
     * A runner over [session]'s download records that runs work only while the licence index's
     * user and generation are still [session]'s; null when that account is not the signed-in one.
     */
    fun loadBook(session: DrmV1MigrationSession): EpochBlockingRunner? {
        val database = database(session) ?: return null
        val index = licenseManager.licenseIndex
        val ticket = index.createTicket("", "full", "", null) ?: return null
        if (ticket.userId != session.user || ticket.version != session.generation) {
            return null
        }
        val owner = SdkInitializer.requireSdk().account.currentOwner()
        return EpochBlockingRunner(FileDownloadRepository(session.user, database, owner), ticket, index, owner::isCurrent)
    }

    /**
     * What the scheduler may do now: registered while a migration session exists, the foreground
     * flag, whether the active network is unmetered, and whether a user download is pending. The
     * pause deadline lives in the scheduler's state, so it is 0 here.
     */
    fun gate(): MigrationGate {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val unmetered = connectivity != null && connectivity.activeNetwork != null && !connectivity.isActiveNetworkMetered
        return MigrationGate(currentSession() != null, isForeground, unmetered, pendingResult.get() != null, 0L)
    }

    fun currentSession(): DrmV1MigrationSession? {
        // A stopped manager or a logged-out account never yields a session.
        if (stopped) {
            return null
        }
        if (!SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            return null
        }
        val record = licenseManager.licenseIndex.createTicket("", "full", "", null) ?: return null
        return DrmV1MigrationSession(record.user, record.version)
    }
}
