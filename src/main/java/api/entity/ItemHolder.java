package api.entity;

import app.serialization.Codec;

public final class ItemHolder {
  /**
   * Hands out ErrorDetailSerializer.INSTANCE. The holder keeps no state of its own.
   */
  public final Codec serializer() {
    return ErrorDetailSerializer.INSTANCE;
  }
}
