package app.util9;

import java.util.HashMap;

/**
 * Holds two HashMaps, a key map and a value map, that are set once and passed around together.
 */
public final class MapPair {
   public final HashMap keyMap;
   public final HashMap valueMap;

   public MapPair(HashMap keyMap, HashMap valueMap) {
      this.keyMap = keyMap;
      this.valueMap = valueMap;
   }
}
