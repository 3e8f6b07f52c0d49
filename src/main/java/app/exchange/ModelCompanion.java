package app.exchange;

import app.serialization.Codec;

/**
 * Returns ExchangeRatesEntitySerializer.INSTANCE instead of building a new codec on each call.
 */
public final class ModelCompanion {
   public final Codec serializer() {
      return ExchangeRatesEntitySerializer.INSTANCE;
   }
}
