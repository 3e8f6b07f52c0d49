/*
 * Serializer accessor used as BookOutline.Companion; it returns BookOutlineSerializer.INSTANCE.
 */
package app.model;

import kotlinx.serialization.KSerializer;

public final class ChapterSerializerCompanion {
   public final KSerializer serializer() {
      return BookOutlineSerializer.INSTANCE;
   }
}
