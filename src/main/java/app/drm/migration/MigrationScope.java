package app.drm.migration;

import app.enums.EnumEntries;
import app.utils.AppUtils;

public enum MigrationScope {
   FULL,
   INVENTORY,
   CLEANUP;

   /**
    * Built once, so getEntries returns the same list on every call.
    */
   private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
