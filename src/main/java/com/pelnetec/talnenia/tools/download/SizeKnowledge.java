/*
 * Three levels named KNOWN, PARTIAL and UNKNOWN, which SizeKnowledgeMapping numbers 1 to 3 in
 * declaration order.
 */
package com.pelnetec.talnenia.tools.download;

public enum SizeKnowledge {

   KNOWN,
   PARTIAL,
   UNKNOWN;

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
