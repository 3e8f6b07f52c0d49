package app.util9;

import app.utils.AppUtils;

/**
 * Enum of four connection states with no extra data; getEntries returns the constant list cached
 * at class load.
 */
public enum ConnectionState {
   FAILED,
   CONNECTED,
   CONNECTING,
   DIRECT;

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }
}
