/*
 * Exposes CompareLambda.INSTANCE as a java.util.function.BiFunction, forwarding both arguments
 * unchanged.
 */
package app.tts2;

import java.util.function.BiFunction;

public final class IntPairBiFunctionAdapter implements BiFunction {
    @Override
    public final Object apply(Object first, Object second) {
        return (Integer) CompareLambda.INSTANCE.invoke(first, second);
    }
}
