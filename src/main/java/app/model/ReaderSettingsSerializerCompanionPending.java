package app.model;

import kotlinx.serialization.KSerializer;

/** Members of ReaderSettingsSerializerCompanion that nothing in the app calls; moved out unchanged: they need
 * ReaderPositionSerializer, which exists nowhere. */
final class ReaderSettingsSerializerCompanionPending {
   public final KSerializer serializer() {
      return ReaderPositionSerializer.INSTANCE;
   }
}
