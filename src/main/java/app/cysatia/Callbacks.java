/*
 * Holds two process-wide volatile hooks: a KmmLogger listener and a four-argument interceptor
 * function.
 */
package app.cysatia;

import kotlin.jvm.functions.Function4;

public final class Callbacks {
    public static final Callbacks INSTANCE = new Callbacks();

    public static volatile KmmLogger listener;

    public static volatile Function4 interceptor;
}
