/*
 * Builds a lookup array once at class load that maps each ActionType ordinal to a case number from
 * 1 to 3, so a switch over ActionType can branch on plain ints.
 */
package app.download2;

// Maps ActionType ordinals to switch case numbers.
public abstract class ActionTypeSwitchMap {
   public static final int[] $SwitchMap$app$download2$ActionType;

   static {
      // Each store sits in its own try that ignores NoSuchFieldError, so a constant missing at run
      // time leaves its slot at 0 and class loading still succeeds.
      int[] map = new int[ActionType.values().length];
      try {
         map[ActionType.OPEN.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ActionType.OFFER_DOWNLOAD.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ActionType.REQUIRE_DOWNLOAD.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$app$download2$ActionType = map;
   }
}
