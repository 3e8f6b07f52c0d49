package api.entity;

import app.serialization.Codec;

public final class NamedValueCompanion {
  /**
   * Returns DeeplinkEntitySerializer.INSTANCE, the codec for NamedValue.
   */
  public final Codec serializer() {
    return DeeplinkEntitySerializer.INSTANCE;
  }
}
