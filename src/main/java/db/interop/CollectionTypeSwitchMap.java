/*
 * Lookup table from CollectionType ordinals to switch case numbers: NONE 1, LIST 2, SET 3,
 * DICTIONARY 4. Any constant not listed reads 0, which a switch using this table falls through to
 * its default branch.
 */
package db.interop;

import io.github.zentelin.krdb.internal.interop.CollectionType;

public abstract class CollectionTypeSwitchMap {
   public static final int[] $SwitchMap$io$github$zentelin$krdb$internal$interop$CollectionType;

   static {
      // Sized by values().length, so every ordinal at runtime has a slot, even for constants added
      // later.
      int[] map = new int[CollectionType.values().length];
      // Each assignment has its own try, so a constant missing from the loaded enum leaves only
      // its own slot at 0 and still lets the others be filled.
      try {
         map[CollectionType.RLM_COLLECTION_TYPE_NONE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[CollectionType.RLM_COLLECTION_TYPE_LIST.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[CollectionType.RLM_COLLECTION_TYPE_SET.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[CollectionType.RLM_COLLECTION_TYPE_DICTIONARY.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$io$github$zentelin$krdb$internal$interop$CollectionType = map;
   }
}
