/*
 * Five download states whose ordinals index DownloadStatusMapping. STALE is declared third here
 * but maps to case 4 there, because the table, not the declaration order, fixes the case numbers.
 */
package com.pelnetec.talnenia.tools.download;

public enum DownloadStatus2 {

   COMPLETE,   // 已完成
   PAUSE,      // 暂停
   STALE,
   ERROR,      // 错误
   WAITING;    // 等待

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
