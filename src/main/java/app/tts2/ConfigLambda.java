/*
 * Acts as a Function2 that takes a composer and a change value. Each invoke passes the nine
 * captured values, in constructor order, to ValueBase.b together with the composer, then returns
 * Unit.
 */
package app.tts2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Holds the arguments for one call to io.sentry.config.ValueBase.b and replays them on each invoke.
 * changedArg is not read.
 */
public final class ConfigLambda implements Function2 {
    public final int code;
    public final long duration;
    public final String tag;
    public final String message;
    public final float x;
    public final float y;
    public final Function0 onResult;
    public final int flags;
    public final int mode;

    public ConfigLambda(int code, long duration, String tag, String message, float x, float y, Function0 onResult, int flags, int mode) {
        this.code = code;
        this.duration = duration;
        this.tag = tag;
        this.message = message;
        this.x = x;
        this.y = y;
        this.onResult = onResult;
        this.flags = flags;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        g1.o_2 composer = (g1.o_2) composerArg;
        // The low bit of flags is forced on before it reaches J: flags 6 becomes 7, and 7 stays 7.
        // Mode goes through unchanged as the last argument.
        io.sentry.config.ValueBase.b(this.code, this.duration, this.tag, this.message, this.x, this.y, this.onResult, composer, g1.i_2.J(this.flags | 1), this.mode);
        return Unit.INSTANCE;
    }
}
