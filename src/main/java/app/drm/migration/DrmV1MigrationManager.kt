package app.drm.migration

import android.content.Context
import app.core3.AppComponent
import app.tts4.SdkInitializer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import drm.DrmLicenseManager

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

    val scheduler: LicenseSyncManager by lazy { MigrationSessionFactory(this, 0).invoke() as LicenseSyncManager }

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
