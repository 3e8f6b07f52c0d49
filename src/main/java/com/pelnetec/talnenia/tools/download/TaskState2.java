package com.pelnetec.talnenia.tools.download;

/**
 * Ordinals differ from DownloadStatus2 (ERROR is 1 here and 3 there), so never convert between
 * them by ordinal.
 */
public enum TaskState2 {
   COMPLETE,   // 已完成
   ERROR,      // 错误
   USER_STOP,  // 暂停
   WAITING,    // 等待
   STALE;

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
