/*
 * Two preparation states, PREPARING and ERROR; getEntries returns them in declaration order.
 */
package com.pelnetec.talnenia.tools.download;

public enum PrepareState {

   PREPARING,
   ERROR;

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
