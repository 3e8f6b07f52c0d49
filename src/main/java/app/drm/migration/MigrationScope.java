/*
 * Scopes a migration pass can take: FULL, INVENTORY or CLEANUP. getEntries lists all three.
 */
package app.drm.migration;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MigrationScope {
   FULL,
   INVENTORY,
   CLEANUP;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
