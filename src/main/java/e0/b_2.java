/*
 * Declares one suspend-style method k, taking an r1_2 receiver, two Floats, a callback and an f_2
 * continuation.
 */
package e0;

import app.config.r1_2;

import kotlin.jvm.functions.Function1;

public interface b_2 {
    Object k(r1_2 receiver, Float first, Float second, Function1 callback, f_2 continuation);
}
