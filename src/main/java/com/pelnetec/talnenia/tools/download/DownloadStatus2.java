package com.pelnetec.talnenia.tools.download;

/**
 * Ordinals run COMPLETE 0 to WAITING 4, but DownloadStatusMapping numbers the cases in a different
 * order.
 */
public enum DownloadStatus2 {

   COMPLETE,   // 已完成
   PAUSE,      // 暂停
   STALE,
   ERROR,      // 错误
   WAITING;    // 等待

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
