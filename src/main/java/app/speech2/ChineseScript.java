/*
 * Enum of the two Chinese script forms, with a cached entries list and a companion object.
 */
package app.speech2;

import app.utils.AppUtils;

import kotlin.enums.EnumEntries;

public enum ChineseScript {
   SIMPLIFIED,
   TRADITIONAL;

   /**
    * Built once from values(), so getEntries() returns the same object on every call.
    */
   private static final EnumEntries $ENTRIES = AppUtils.enumEntries(values());
   public static final ChineseRecord$Factory Companion = new ChineseRecord$Factory();

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
