package drm

/**
 * Guards the licence files: every change to them advances [generation], so a reader that
 * started before the change can see that what it read is stale.
 */
class DrmLicenseLockHolder {

    val lock = Any()

    @Volatile
    var generation = 0L
        private set

    fun advance() {
        synchronized(lock) { generation++ }
    }
}
