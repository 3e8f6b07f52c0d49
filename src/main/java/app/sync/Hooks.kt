package app.sync

import app.drm.migration.DrmV1BookMigrationResult
import app.drm.migration.DrmV1MigrationBook
import app.drm.migration.DrmV1MigrationSession
import app.drm.migration.DrmV1MigrationState
import app.drm.migration.MigrationGate
import app.drm.migration.MigrationTrigger

/**
 * What the DRM v1 migration scheduler (LicenseSyncManager) asks of its owner: the signed-in user
 * and gate, persisted per-user state, the book list, the per-book migration, hold release and
 * cleanup, cancellation, and the audit and analytics sinks.
 */
class Hooks(
    /** The current migration session, or null when no user is signed in. */
    val activeUser: () -> DrmV1MigrationSession?,
    val gate: () -> MigrationGate,
    /** Loads the persisted state for a user. */
    val readState: (String) -> DrmV1MigrationState,
    val saveState: (String, DrmV1MigrationState) -> Unit,
    /** Lists the user's books. */
    val books: suspend (DrmV1MigrationSession) -> List<DrmV1MigrationBook>,
    /** Migrates one book. */
    val enroll: suspend (DrmV1MigrationSession, DrmV1MigrationBook) -> DrmV1BookMigrationResult,
    /** Releases a migrated book's legacy copy; true once it is gone. */
    val releaseHold: (DrmV1MigrationSession, DrmV1MigrationBook) -> Boolean,
    /** Whether a book's file is open (held) right now. */
    val isPinned: (String) -> Boolean,
    val onCancel: () -> Unit,
    /** Logs one analytics event with its fields. */
    val track: (String, Map<String, Any?>) -> Unit,
    /** Audit log: event, trigger, the book's result, a detail and a count. */
    val recordAudit: (String, MigrationTrigger, DrmV1BookMigrationResult?, String?, Int) -> Unit,
    /** Called with the book list after each full scan. */
    val onFullScan: (DrmV1MigrationSession, List<DrmV1MigrationBook>) -> Unit,
)
