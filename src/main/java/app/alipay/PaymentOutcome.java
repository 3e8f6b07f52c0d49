/*
 * Payment result codes, each carrying an integer value that does not follow declaration order:
 * SUCCESS_ALT is 6 and CANCEL is 2. getEntries lists the constants in declaration order.
 */
package app.alipay;

public enum PaymentOutcome {
   EXCEPTION(-1),
   FAILURE(0),
   SUCCESS(1),
   SUCCESS_ALT(6),
   CANCEL(2);

   private static final kotlin.enums.EnumEntries $ENTRIES;
   private final int value;

   static {
      $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   }

   private PaymentOutcome(int value) {
      this.value = value;
   }

   public static kotlin.enums.EnumEntries getEntries() {
      return $ENTRIES;
   }

   public final int getValue() {
      return this.value;
   }
}
