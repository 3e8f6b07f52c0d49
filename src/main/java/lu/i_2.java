package lu;

/**
 * Maps each constant's ordinal to a fixed case number from 1 to 13. Constants not listed stay 0
 * and match no case.
 */
public abstract class i_2 {
    public static final int[] $SwitchMap$av$d_2;

    static {
        int[] map = new int[av.d_2.values().length];
        // If a constant is missing at run time, the NoSuchFieldError is swallowed so class
        // initialization still succeeds and that entry stays 0.
        try {
            map[av.d_2.BYTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.INT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.LONG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.CHAR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.FLOAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.DOUBLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.BOOLEAN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.STRING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.CLASS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.ENUM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.ANNOTATION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            map[av.d_2.ARRAY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$d_2 = map;
    }
}
