/*
 * Outcomes of one book's migration, from MIGRATED through values such as NO_RIGHTS, RATE_LIMITED
 * or DISK_LOW to FAILED. Each constant carries a lowercase wire string that getWire returns.
 */
package app.drm.migration;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MigrationResult {
   MIGRATED("migrated"),
   SUPERSEDED("superseded"),
   NOT_RELEASED("not_released"),
   PINNED("pinned"),
   NO_FULL_RELEASE("no_full_release"),
   DISABLED("disabled"),
   NEEDS_UPGRADE("needs_upgrade"),
   NO_RIGHTS("no_rights"),
   SESSION("session"),
   RATE_LIMITED("rate_limited"),
   SERVER_ERROR("server_error"),
   NETWORK("network"),
   DISK_LOW("disk_low"),
   DEVICE_KEY("device_key"),
   BOOK_OPEN("book_open"),
   PREEMPTED("preempted"),
   CANCELLED("cancelled"),
   FAILED("failed");

   /**
    * Cached list of all constants, returned by getEntries so that values() is not copied again on
    * each call.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String wire;

   MigrationResult(String wire) {
      this.wire = wire;
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final String getWire() {
      return this.wire;
   }
}
