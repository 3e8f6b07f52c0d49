package app.download2;

import app.utils.AppUtils;

/**
 * Enum of three exchange modes, each mapped to the numeric string "0", "1" or "2" returned by
 * getType; getEntries returns the constant list cached at class load.
 */
public enum ExchangeType {
   NONE("0"),
   EXCHANGE("1"),
   VIEW_ALL("2");

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
   private final String type;

   private ExchangeType(String type) {
      this.type = type;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }


   public final String getType() {
      return this.type;
   }
}
