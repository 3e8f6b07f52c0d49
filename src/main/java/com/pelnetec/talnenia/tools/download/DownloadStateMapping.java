package com.pelnetec.talnenia.tools.download;

// Ordinal lookup tables for switches over PreparationStatus and StartDecision.
public abstract class DownloadStateMapping {

   /**
    * Indexed by PreparationStatus ordinal: WAITING 1, COMPLETE 2, FAILED 3, UNAVAILABLE 4. A value
    * of 0 means no case.
    */
   public static final int[] $SwitchMap$com$pelnetec$talnenia$tools$download$PreparationStatus;
   /**
    * A separate table for StartDecision: DISCARD 1, ACCEPT_EXISTING 2, WAIT 3, START 4.
    */
   public static final int[] $SwitchMap$com$pelnetec$talnenia$drm$StartDecision;

   static {
      int[] map = new int[PreparationStatus.values().length];
      // Each entry is guarded, so a constant missing at run time leaves 0 instead of breaking both
      // tables.
      try {
         map[PreparationStatus.WAITING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[PreparationStatus.COMPLETE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[PreparationStatus.FAILED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[PreparationStatus.UNAVAILABLE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$tools$download$PreparationStatus = map;
      int[] decisionMap = new int[com.pelnetec.talnenia.drm.StartDecision.values().length];
      try {
         decisionMap[com.pelnetec.talnenia.drm.StartDecision.DISCARD.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.StartDecision.ACCEPT_EXISTING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.StartDecision.WAIT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         decisionMap[com.pelnetec.talnenia.drm.StartDecision.START.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$drm$StartDecision = decisionMap;
   }
}
