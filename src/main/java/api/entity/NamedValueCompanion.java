/*
 * Returns the shared DeeplinkEntitySerializer instance each time serializer() is called.
 */
package api.entity;

import kotlinx.serialization.KSerializer;

public final class NamedValueCompanion {
  public final KSerializer serializer() {
    return DeeplinkEntitySerializer.INSTANCE;
  }
}
