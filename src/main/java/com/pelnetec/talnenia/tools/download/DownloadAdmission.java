package com.pelnetec.talnenia.tools.download;

/**
 * Only ACCEPTED lets BinderCheckAction run its action; the other values name why it stopped.
 */
public enum DownloadAdmission {

   ACCEPTED,
   SERVICE_UNAVAILABLE,
   BACKGROUND,
   SESSION_ENDED,
   FOREGROUND_REJECTED,
   ADMISSION_DENIED;

   private static final dt.a_2 ENTRIES = bc.a_2.h(values());

   public static dt.a_2 getEntries() {
      return ENTRIES;
   }
}
