/*
 * Builds lookup tables that map enum ordinals to the case numbers 1 and 2, which switch statements
 * over Direction and Orientation use. Any constant without an entry maps to 0, the default value
 * of an int array.
 */
package app.layout;

import app.model.serial.Orientation;
import app.model.serial.TextDirection;

import s3.Direction;

public abstract class EnumMappings {
    public static final int[] directionMap;
    public static final int[] orientationMap;

    static {
        // Each slot is filled inside its own try, so a constant missing at runtime leaves that
        // slot at 0 instead of failing class initialization.
        int[] directions = new int[Direction.values().length];
        try {
            directions[Direction.Ltr.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            directions[Direction.Rtl.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        int[] textDirections = new int[TextDirection.values().length];
        try {
            textDirections[TextDirection.LTR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            textDirections[TextDirection.RTL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The Direction table is the one exposed for directions.
        directionMap = directions;
        // For example, orientationMap[Orientation.VERTICAL.ordinal()] is 2, so a switch over it
        // takes the second case.
        int[] orientations = new int[Orientation.values().length];
        try {
            orientations[Orientation.HORIZONTAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            orientations[Orientation.VERTICAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        orientationMap = orientations;
    }
}
