/*
 * Serializable reading position holding a start/end range, a title, a note and a version number.
 */
package app.model;

import kotlinx.serialization.Serializable;

@Serializable
public final class ReaderPosition {
   public static final ReaderSettingsSerializerCompanion Companion = new ReaderSettingsSerializerCompanion();
   public int start;
   public int end;
   public String title;
   public String note;
   public int version;

   /**
    * Title and note start as empty strings, not null, and version starts at 1; start and end keep
    * Java's default of 0.
    */
   public ReaderPosition() {
      this.title = "";
      this.note = "";
      this.version = 1;
   }

   // Leaves every field unset
   public ReaderPosition(int seen) {
   }
}
