/*
 * Shared static slot for a DrmV1MigrationManager. It is volatile so that a write is visible across
 * threads.
 */
package app.drm.migration;

public final class MigrationHolder {
   public static volatile DrmV1MigrationManager sessionCache;
   public static final MigrationHolder INSTANCE = new MigrationHolder();
}
