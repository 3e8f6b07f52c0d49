/*
 * Results of a download admission check. In BinderCheckAction the gates themselves yield
 * SESSION_ENDED, BACKGROUND and SERVICE_UNAVAILABLE, while ACCEPTED reaches callers only through
 * the action's own result.
 */
package com.pelnetec.talnenia.tools.download;

public enum DownloadAdmission {

   ACCEPTED,
   SERVICE_UNAVAILABLE,
   BACKGROUND,
   SESSION_ENDED,
   FOREGROUND_REJECTED,
   ADMISSION_DENIED;

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
