/*
 * Lists DRM failure reasons as plain constants with no attached values. getEntries returns a list
 * built once from values(), and a companion object is held in Companion.
 */
package com.pelnetec.talnenia.drm;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DrmFailureReason {
   FILE_INVALID,
   NEED_UPGRADE,
   LICENSE_UNAVAILABLE,
   LICENSE_REVOKED,
   ARTIFACT_RETIRED,
   RECORD_LOST,
   LEGACY_RECOVERY,
   RISK_BLOCKED;

   private static final EnumEntries<DrmFailureReason> $ENTRIES = EnumEntriesKt.enumEntries(values());
   public static final DrmFailureReasonCompanion Companion = new DrmFailureReasonCompanion();

   public static EnumEntries<DrmFailureReason> getEntries() {
      return $ENTRIES;
   }
}
