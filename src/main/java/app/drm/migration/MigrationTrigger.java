/*
 * Events that can start a migration pass, such as COLD_START, LOGIN, TIMER or CHAIN. Each has a
 * lowercase wire string that getWire returns, and getEntries lists all seven.
 */
package app.drm.migration;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MigrationTrigger {
   COLD_START("cold_start"),
   LOGIN("login"),
   FOREGROUND("foreground"),
   NETWORK("network"),
   DOWNLOADS_IDLE("downloads_idle"),
   TIMER("timer"),
   CHAIN("chain");

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final String wire;

   MigrationTrigger(String wire) {
      this.wire = wire;
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final String getWire() {
      return this.wire;
   }
}
