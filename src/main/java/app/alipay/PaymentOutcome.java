package app.alipay;

/**
 * getValue differs from ordinal(), for example SUCCESS_ALT is 6 and CANCEL is 2, so compare by
 * getValue.
 */
public enum PaymentOutcome {
   EXCEPTION(-1),
   FAILURE(0),
   SUCCESS(1),
   SUCCESS_ALT(6),
   CANCEL(2);

   private static final dt.a_2 $ENTRIES;
   private final int value;

   static {
      $ENTRIES = bc.a_2.h(values());
   }

   private PaymentOutcome(int value) {
      this.value = value;
   }

   public static dt.a_2 getEntries() {
      return $ENTRIES;
   }

   public final int getValue() {
      return this.value;
   }
}
