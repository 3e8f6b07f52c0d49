package app.util9;

import app.utils.AppUtils;

/**
 * Enum of four payment methods, each with the string that getValue returns. The card value is
 * mixed case, while the other three are all upper case; getEntries returns the cached constant
 * list.
 */
public enum PayType {
   PAY_TYPE_CARD("Card"),
   PAY_TYPE_PAYPAL("PAYPAL"),
   PAY_TYPE_ALIPAY("ALIPAY"),
   PAY_TYPE_GOOGLEPAY("GOOGLEPAY");

   private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
   private final String value;

   private PayType(String value) {
      this.value = value;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }


   public final String getValue() {
      return this.value;
   }
}
