package com.pelnetec.talnenia.tools.download;

/**
 * Only two states exist: PREPARING or ERROR.
 */
public enum PrepareState {

   PREPARING,
   ERROR;

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
