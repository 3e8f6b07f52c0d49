/*
 * Builds a lookup array once at class load that maps three Chinese Language variants to case
 * numbers 1 to 3. Every other Language, or any listed constant missing at run time, keeps 0.
 */
package app.util9;

import app.constants.Language;

// Maps Language ordinals to switch case numbers.
public abstract class LanguageSwitchMap {
   public static final int[] $SwitchMap$model$Language;

   static {
      int[] map = new int[Language.values().length];
      try {
         map[Language.SimplifiedChinese.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[Language.TraditionalChineseTW.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[Language.TraditionalChineseHK.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$model$Language = map;
   }
}
