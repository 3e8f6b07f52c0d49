package app.model;

import kotlinx.serialization.KSerializer;

/**
 * Holds ReaderPosition's serializer, reached through ReaderPosition.Companion.
 */
public final class ReaderSettingsSerializerCompanion {
   public final KSerializer serializer() {
      return ReaderPositionSerializer.INSTANCE;
   }
}
