package app.drm.migration

/** What one migration pass did: books attempted, its final event and the per-book outcomes. */
class Result2(var attempts: Int) {
    /** The pass's reportable outcome or stop reason; null when nothing was reported. */
    var event: String? = null

    /** Owned v1 books with a newer file than the one on the device. */
    var needsUpdate: Int = 0

    val outcomes: MutableList<DrmV1BookMigrationResult> = mutableListOf()
}
