package app.util9;

import app.utils.AppUtils;

public enum ConnectionState {
   FAILED,
   CONNECTED,
   CONNECTING,
   DIRECT;

   /**
    * Built once from values() at class load. getEntries returns this same object.
    */
   private static final dt.a_2 $ENTRIES = AppUtils.enumEntries(values());

   public static dt.a_2 getEntries() {
      return $ENTRIES;
   }
}
