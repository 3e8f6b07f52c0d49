/*
 * Enum of two URL path segments, "dp" for PRODUCT and "activity" for ACTIVITY, read through
 * getSegment; getEntries returns the constant list cached at class load.
 */
package app.download2;

import app.utils.AppUtils;

public enum UrlSegment {
   PRODUCT("dp"),
   ACTIVITY("activity");

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
   private final String segment;

   private UrlSegment(String segment) {
      this.segment = segment;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }


   public final String getSegment() {
      return this.segment;
   }
}
