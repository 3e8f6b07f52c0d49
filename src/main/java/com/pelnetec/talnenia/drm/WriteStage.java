/*
 * Three write stages in declaration order, TEMP_WRITTEN, TEMP_SYNCED, BEFORE_COMMIT, so ordinal
 * comparisons follow that order; getEntries returns them as a cached list.
 */
package com.pelnetec.talnenia.drm;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WriteStage {
   TEMP_WRITTEN,
   TEMP_SYNCED,
   BEFORE_COMMIT;

   private static final EnumEntries<WriteStage> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<WriteStage> getEntries() {
      return $ENTRIES;
   }
}
