/*
 * Builds a lookup array once at class load that maps each DownloadState ordinal to a case number
 * from 1 to 6, in the order WAIT, COMPLETE, DOWNLOADING, PAUSE, UPDATE, BEGIN, so a switch on
 * DownloadState branches on ints.
 */
package app.download2;

import app.constants.DownloadState;

// Maps DownloadState ordinals to switch case numbers.
public abstract class DownloadStateSwitchMap {
   public static final int[] $SwitchMap$model$DownloadState;

   static {
      // The array is sized to every DownloadState constant. Any constant not listed, or missing at
      // run time because NoSuchFieldError is swallowed, keeps case 0, which matches no numbered
      // case.
      int[] map = new int[DownloadState.values().length];
      try {
         map[DownloadState.WAIT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[DownloadState.COMPLETE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[DownloadState.DOWNLOADING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[DownloadState.PAUSE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[DownloadState.UPDATE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[DownloadState.BEGIN.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$model$DownloadState = map;
   }
}
