/*
 * Maps DownloadStatus2 ordinals to case numbers 1 to 5, with ERROR as 3 and STALE as 4 even though
 * STALE is declared before ERROR.
 */
package com.pelnetec.talnenia.tools.download;

// Ordinal lookup table for switches over DownloadStatus2.
public abstract class DownloadStatusMapping {

   public static final int[] $SwitchMap$com$pelnetec$talnenia$tools$download$DownloadStatus2;

   static {
      int[] map = new int[DownloadStatus2.values().length];
      // A constant missing at run time leaves its slot at 0 instead of failing class
      // initialisation.
      try {
         map[DownloadStatus2.COMPLETE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus2.PAUSE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus2.ERROR.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus2.STALE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         map[DownloadStatus2.WAITING.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$tools$download$DownloadStatus2 = map;
   }
}
