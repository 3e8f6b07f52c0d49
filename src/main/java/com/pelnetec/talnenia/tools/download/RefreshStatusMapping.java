/*
 * Maps each RefreshStatus ordinal to its case number, from COMPLETE as 1 through REFRESH as 4, for
 * switches over that enum.
 */
package com.pelnetec.talnenia.tools.download;

// Ordinal lookup table for switches over RefreshStatus.
public abstract class RefreshStatusMapping {

   public static final int[] $SwitchMap$com$pelnetec$talnenia$tools$download$RefreshStatus;

   static {
      int[] map = new int[RefreshStatus.values().length];
      // A constant absent at run time throws NoSuchFieldError here; the error is caught, so that
      // slot stays at 0.
      try {
         map[RefreshStatus.COMPLETE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[RefreshStatus.PAUSE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[RefreshStatus.STALE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[RefreshStatus.REFRESH.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$pelnetec$talnenia$tools$download$RefreshStatus = map;
   }
}
