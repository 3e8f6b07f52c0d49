/*
 * Serializer accessor that returns the shared SectionSerializer.INSTANCE.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class SectionSerializerCompanion {
   public final KSerializer serializer() {
      return SectionSerializer.INSTANCE;
   }
}
