/*
 * Seven sync states; ENTRIES is built once from values(), which lists them in declaration order,
 * and getEntries returns it.
 */
package app.sync3;

import app.utils.AppUtils;
import kotlin.enums.EnumEntries;

public enum SyncStatus {
   PENDING,
   CHECKING,
   FAILED,
   LIMITED,
   VERIFIED,
   COMMITTED,
   CANCELLED;

   private static final EnumEntries ENTRIES = AppUtils.enumEntries(values());

   public static EnumEntries getEntries() {
      return ENTRIES;
   }
}
