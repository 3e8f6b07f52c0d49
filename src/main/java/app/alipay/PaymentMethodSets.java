/*
 * Holds two sets of payment types, enabled and disabled; the constructor takes the enabled set
 * first.
 */
package app.alipay;

import java.util.Set;

public final class PaymentMethodSets {
   public final Set disabledTypes;
   public final Set enabledTypes;


   public PaymentMethodSets(Set enabledTypes, Set disabledTypes) {
      this.enabledTypes = enabledTypes;
      this.disabledTypes = disabledTypes;
   }

}
