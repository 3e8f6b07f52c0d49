package com.pelnetec.talnenia.tools.download;

/**
 * SizeKnowledgeMapping numbers the cases KNOWN 1, PARTIAL 2, UNKNOWN 3.
 */
public enum SizeKnowledge {

   KNOWN,
   PARTIAL,
   UNKNOWN;

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
