/*
 * Lookup table from PropertyType ordinals to switch case numbers 1 to 13, in the order assigned
 * below from INT through UUID. Any constant not listed keeps 0, so a switch that uses this table
 * sends it to its default branch. The table is built once at class load and is read through the
 * public static array.
 */
package db.interop;

import io.github.zentelin.krdb.internal.interop.PropertyType;

public abstract class PropertyTypeSwitchMap {
   public static final int[] $SwitchMap$io$github$zentelin$krdb$internal$interop$PropertyType;

   static {
      // Sized by values().length, so each ordinal the runtime enum has gets a slot, and ordinals
      // can index the table directly without bounds errors.
      int[] map = new int[PropertyType.values().length];
      // Each constant is assigned in its own try block. If a name is absent at runtime,
      // NoSuchFieldError only leaves that slot 0 and the rest are still filled.
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_INT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_BOOL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_STRING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_BINARY.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_MIXED.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_TIMESTAMP.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_FLOAT.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_DOUBLE.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_OBJECT.ordinal()] = 9;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_LINKING_OBJECTS.ordinal()] = 10;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_DECIMAL128.ordinal()] = 11;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_OBJECT_ID.ordinal()] = 12;
      } catch (NoSuchFieldError e) {}
      try {
         map[PropertyType.RLM_PROPERTY_TYPE_UUID.ordinal()] = 13;
      } catch (NoSuchFieldError e) {}
      // The case numbers follow this assignment order and not the enum's ordinals, so switch code
      // must use these numbers; for example, UUID is always 13.
      $SwitchMap$io$github$zentelin$krdb$internal$interop$PropertyType = map;
   }
}
