/*
 * Builds, once at class load, a set from the string values of four PayType constants that count as
 * supported pay types.
 */
package app.alipay;

import java.util.Set;

import app.util9.PayType;

public abstract class PaymentTypes {
   public static final Set supportedPayTypes = kotlin.collections.ArraysKt.toSet(new String[]{PayType.PAY_TYPE_CARD.getValue(), PayType.PAY_TYPE_PAYPAL.getValue(), PayType.PAY_TYPE_ALIPAY.getValue(), PayType.PAY_TYPE_GOOGLEPAY.getValue()});

}
