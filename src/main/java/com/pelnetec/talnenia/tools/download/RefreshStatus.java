/*
 * Four refresh states whose ordinals index RefreshStatusMapping, which numbers them 1 to 4 in
 * declaration order.
 */
package com.pelnetec.talnenia.tools.download;

public enum RefreshStatus {

   COMPLETE,   // 已完成
   PAUSE,      // 暂停
   STALE,
   REFRESH;    // 刷新

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
