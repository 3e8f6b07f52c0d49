/*
 * Named c0_2 marker constants, each created once at class load with its own name and the same
 * number 4.
 */
package select;

import bu.c0_2;

public abstract class SelectSentinels {
    public static final c0_2 STATE_REG = new c0_2("STATE_REG", 4);
    public static final c0_2 STATE_COMPLETED = new c0_2("STATE_COMPLETED", 4);
    public static final c0_2 STATE_CANCELLED = new c0_2("STATE_CANCELLED", 4);
    public static final c0_2 NO_RESULT = new c0_2("NO_RESULT", 4);
    public static final c0_2 PARAM_CLAUSE_0 = new c0_2("PARAM_CLAUSE_0", 4);
}
