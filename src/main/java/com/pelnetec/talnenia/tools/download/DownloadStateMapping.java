/*
 * Builds two int tables that map enum ordinals to small case numbers from 1 to 4, so a switch can
 * branch on a fixed number rather than on the ordinal itself.
 */
package com.pelnetec.talnenia.tools.download;

// Ordinal lookup tables for switches over PreparationStatus and StartDecision.
public abstract class DownloadStateMapping {

   public static final int[] $SwitchMap$com$pelnetec$talnenia$tools$download$PreparationStatus;
   public static final int[] $SwitchMap$com$pelnetec$talnenia$drm$StartDecision;

   static {
      // This table is sized and indexed by DownloadStatus ordinals. WAITING, COMPLETE, FAILED and
      // UNAVAILABLE map to 1 to 4 in that order, and any other DownloadStatus constant stays at 0.
      int[] map = new int[DownloadStatus.values().length];
      // Each store sits in its own try block. A constant missing at run time then raises
      // NoSuchFieldError only for that entry, which leaves its slot at 0 and still fills the rest.
      try {
         map[DownloadStatus.WAITING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus.COMPLETE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus.FAILED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus.UNAVAILABLE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$tools$download$PreparationStatus = map;
      // This table follows ExistingLicenseAction ordinals: DISCARD is 1, ACCEPT_EXISTING 2, WAIT 3
      // and START 4.
      int[] decisionMap = new int[com.pelnetec.talnenia.drm.ExistingLicenseAction.values().length];
      try {
         decisionMap[com.pelnetec.talnenia.drm.ExistingLicenseAction.DISCARD.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.ExistingLicenseAction.ACCEPT_EXISTING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.ExistingLicenseAction.WAIT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.ExistingLicenseAction.START.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$drm$StartDecision = decisionMap;
   }
}
