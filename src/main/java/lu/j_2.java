/*
 * Builds seven lookup tables at class load, each mapping the ordinals of one enum to small fixed
 * numbers starting at 1, so branching can rely on numbers that stay the same if the constants are
 * reordered. The tables cover IN, OUT, INV; IN, OUT, INV, STAR; LANGUAGE_VERSION,
 * COMPILER_VERSION, API_VERSION; Kotlin's DeprecationLevel; RETURNS_CONSTANT, CALLS,
 * RETURNS_NOT_NULL; AT_MOST_ONCE, EXACTLY_ONCE, AT_LEAST_ONCE; and TRUE, FALSE, NULL.
 */
package lu;

import av.f1_2;
import av.r0_2;
import av.s;
import av.t_2;
import av.y0_2;
import av.y_2;

public abstract class j_2 {
    public static final int[] $SwitchMap$av$y0_2;
    public static final int[] $SwitchMap$av$r0_2;
    public static final int[] $SwitchMap$av$f1_2;
    public static final int[] $SwitchMap$vs$d_2;
    public static final int[] $SwitchMap$av$s;
    public static final int[] $SwitchMap$av$t_2;
    public static final int[] $SwitchMap$av$y_2;

    static {
        // Each table is sized from its enum's values(), so every constant gets a slot, and any
        // slot never assigned stays 0.
        int[] varianceMap = new int[y0_2.values().length];
        // A constant missing at runtime throws NoSuchFieldError here; catching it leaves only that
        // slot at 0 and lets the remaining entries fill in.
        try {
            varianceMap[y0_2.IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            varianceMap[y0_2.OUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            varianceMap[y0_2.INV.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$y0_2 = varianceMap;
        // Uses the same numbers for IN, OUT and INV as the first table, with STAR added as 4.
        int[] projectionMap = new int[r0_2.values().length];
        try {
            projectionMap[r0_2.IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            projectionMap[r0_2.OUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            projectionMap[r0_2.INV.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            projectionMap[r0_2.STAR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$r0_2 = projectionMap;
        int[] versionKindMap = new int[f1_2.values().length];
        try {
            versionKindMap[f1_2.LANGUAGE_VERSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            versionKindMap[f1_2.COMPILER_VERSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            versionKindMap[f1_2.API_VERSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$f1_2 = versionKindMap;
        // Example: DeprecationLevel.ERROR maps to 2 wherever ERROR's ordinal falls, and HIDDEN
        // maps to 3.
        int[] levelMap = new int[kotlin.DeprecationLevel.values().length];
        try {
            levelMap[kotlin.DeprecationLevel.WARNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            levelMap[kotlin.DeprecationLevel.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            levelMap[kotlin.DeprecationLevel.HIDDEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$vs$d_2 = levelMap;
        int[] effectTypeMap = new int[s.values().length];
        try {
            effectTypeMap[s.RETURNS_CONSTANT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            effectTypeMap[s.CALLS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            effectTypeMap[s.RETURNS_NOT_NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$s = effectTypeMap;
        int[] invocationKindMap = new int[t_2.values().length];
        try {
            invocationKindMap[t_2.AT_MOST_ONCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            invocationKindMap[t_2.EXACTLY_ONCE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            invocationKindMap[t_2.AT_LEAST_ONCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$av$t_2 = invocationKindMap;
        int[] constantMap = new int[y_2.values().length];
        try {
            constantMap[y_2.TRUE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            constantMap[y_2.FALSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            constantMap[y_2.NULL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Each field is assigned right after its own table is filled, so no field is set to a
        // partly built array.
        $SwitchMap$av$y_2 = constantMap;
    }
}
