package app.drm.migration

import android.util.Log
import app.core3.BookStoreHelper
import com.pelnetec.talnenia.drm.BookLicenseRef
import com.pelnetec.talnenia.drm.DrmFiles
import com.pelnetec.talnenia.drm.FileUseTracker
import com.pelnetec.talnenia.drm.LicenseCodec
import com.pelnetec.talnenia.drm.LicenseFileStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import license.LicenseVerifier
import java.io.File

/**
 * The DRM v1 migration of one book for one session (what [DrmV1MigrationManager.createPipeline]
 * builds): [migrate] checks the book's stored v1 licence through [LicenseVerifier] and returns the
 * outcome, which the scheduler records. Moving a licensed book to v2 needs the v2 licence key, which
 * the app does not hold, so a licensed book ends with [MigrationResult.DEVICE_KEY]; nothing here
 * grants or converts a licence.
 */
class BookMigrator(
    val manager: DrmV1MigrationManager,
    val session: DrmV1MigrationSession,
    val book: DrmV1MigrationBook,
) {
    class Dependencies(val fileUseTracker: FileUseTracker)

    /** [config]'s holder is the session's download-record runner ([DrmV1MigrationManager.loadBook]). */
    class State(val config: BookStoreHelper)

    val dependencies = Dependencies(FileUseTracker.DEFAULT)

    val state: State by lazy { State(BookStoreHelper(null, manager.loadBook(session), null, null, null, 0)) }

    suspend fun migrate(request: DrmV1MigrationBook): DrmV1BookMigrationResult {
        val outcome = when {
            manager.currentSession() != session -> MigrationResult.SESSION
            request.v2 || !request.exists -> MigrationResult.SUPERSEDED
            !request.full -> MigrationResult.NO_RIGHTS
            dependencies.fileUseTracker.isInUse(request.fileId) -> MigrationResult.BOOK_OPEN
            else -> when (withContext(Dispatchers.IO) { verifyLicense(request.fileId) }) {
                true -> {
                    Log.w(TAG, "v2 licence key not available; ${request.fileId} stays on v1")
                    MigrationResult.DEVICE_KEY
                }
                null -> MigrationResult.NO_RIGHTS
                false -> MigrationResult.FAILED
            }
        }
        return createResult(outcome, 0)
    }

    /** True when a v1 licence for [fileId] is stored and opens for this session's account; null when none is stored. */
    private fun verifyLicense(fileId: String): Boolean? {
        val scope = session.user
        if (scope.isBlank() || fileId.isBlank()) return null
        val context = manager.context
        val verifier = LicenseVerifier(
            LicenseFileStore(File(context.noBackupFilesDir, "drm/licenses"), 14),
            LicenseCodec(),
            context.packageName,
            { scope },
        )
        return verifier.verify(BookLicenseRef(DrmFiles.licenseKey(scope, fileId)), fileId, false, TAG)
    }

    companion object {
        private const val TAG = "drm_v1_migration"

        @JvmStatic
        fun createResult(outcome: MigrationResult, errno: Int): DrmV1BookMigrationResult =
            DrmV1BookMigrationResult(outcome, errno)
    }
}
