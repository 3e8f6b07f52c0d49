/*
 * Returns the shared ExchangeRatesEntitySerializer instance as the kotlinx serializer for this
 * model.
 */
package app.exchange;

import kotlinx.serialization.KSerializer;

public final class ModelCompanion {
   public final KSerializer serializer() {
      return ExchangeRatesEntitySerializer.INSTANCE;
   }
}
