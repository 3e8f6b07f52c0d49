/*
 * Maps DrmFormat ordinals to small case numbers for switch statements: LEGACY_V1 gets 1, WDRM_V2
 * gets 2, and every other constant stays 0.
 */
package com.pelnetec.talnenia.drm;

import app.epub.util.DrmFormat;

public abstract class DrmFormatSwitchMap {
   // Maps each DrmFormat ordinal to its switch case number
   public static final int[] $SwitchMap$DrmFormat;

   static {
      int[] ordinals = new int[DrmFormat.values().length];
      // A NoSuchFieldError is ignored here, which leaves that slot at 0.
      try {
         ordinals[DrmFormat.LEGACY_V1.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[DrmFormat.WDRM_V2.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$DrmFormat = ordinals;
   }
}
