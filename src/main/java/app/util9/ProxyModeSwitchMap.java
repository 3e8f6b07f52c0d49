/*
 * Builds a lookup array once at class load that maps ProxyMode ordinals to case numbers 1
 * (USE_DIRECT), 2 (START_PROXY) and 3 (KEEP_PROXY). Unlisted or missing constants keep 0.
 */
package app.util9;

// Maps ProxyMode ordinals to switch case numbers.
public abstract class ProxyModeSwitchMap {
   public static final int[] $SwitchMap$app$util9$ProxyMode;

   static {
      int[] map = new int[ProxyMode.values().length];
      try {
         map[ProxyMode.USE_DIRECT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ProxyMode.START_PROXY.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         map[ProxyMode.KEEP_PROXY.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$app$util9$ProxyMode = map;
   }
}
