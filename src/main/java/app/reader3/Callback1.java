/*
 * Abstract base for one-argument Kotlin function objects; it declares nothing beyond Function1.
 */
package app.reader3;

import kotlin.jvm.functions.Function1;

public abstract class Callback1 implements Function1 {}
