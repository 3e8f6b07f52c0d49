package app.drm.migration

/** Why a migration pass runs: hold cleanup only, a full scan, or an inventory report only. */
enum class ScanReason {
    CLEANUP,
    FULL,
    INVENTORY,
}
