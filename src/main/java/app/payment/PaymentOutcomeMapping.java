/*
 * Maps each PaymentOutcome ordinal to a fixed case number so that switch code does not depend on
 * the order of the constants.
 */
package app.payment;

// Ordinal-to-case table used by switches over PaymentOutcome.
public abstract class PaymentOutcomeMapping {
    public static final int[] $SwitchMap$app$payment$PaymentOutcome;

    static {
        int[] map = new int[PaymentOutcome.values().length];
        try {
            // Each store is in its own try block, so a constant missing at run time leaves its
            // slot at 0, the default case. FAILED gets 1.
            map[PaymentOutcome.FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[PaymentOutcome.CANCELED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[PaymentOutcome.COMPLETED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$payment$PaymentOutcome = map;
    }
}
