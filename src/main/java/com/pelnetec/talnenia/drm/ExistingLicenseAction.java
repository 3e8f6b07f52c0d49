/*
 * Four actions for a license that already exists, declared in the order DISCARD, WAIT,
 * ACCEPT_EXISTING, START; getEntries returns them as a cached list.
 */
package com.pelnetec.talnenia.drm;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExistingLicenseAction {
   DISCARD,
   WAIT,
   ACCEPT_EXISTING,
   START;

   private static final EnumEntries<ExistingLicenseAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ExistingLicenseAction> getEntries() {
      return $ENTRIES;
   }
}
