package com.pelnetec.talnenia.tools.download;

/**
 * Ordinals differ from DownloadStatus2 (ERROR is 1 here and 3 there), so never convert between
 * them by ordinal.
 */
public enum DownloadStatus {
   COMPLETE,   // 已完成
   ERROR,      // 错误
   USER_STOP,  // 暂停
   WAITING,    // 等待
   STALE;

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
