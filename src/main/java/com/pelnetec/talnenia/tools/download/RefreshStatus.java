package com.pelnetec.talnenia.tools.download;

/**
 * Ordinals run COMPLETE 0 to REFRESH 3, which is the RefreshStatusMapping case numbers minus one.
 */
public enum RefreshStatus {

   COMPLETE,   // 已完成
   PAUSE,      // 暂停
   STALE,
   REFRESH;    // 刷新

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
