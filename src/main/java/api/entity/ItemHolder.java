/*
 * Hands out the single shared ErrorDetailSerializer instance each time serializer() is called.
 */
package api.entity;

import kotlinx.serialization.KSerializer;

public final class ItemHolder {
  public final KSerializer serializer() {
    return ErrorDetailSerializer.INSTANCE;
  }
}
