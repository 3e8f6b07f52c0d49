package app.qrlogin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Captures all the arguments of CardLayout.contentWithFlags so the call can be made later as a
 * Function2. invoke casts its first argument to g1.o_2 and passes it with the captured values in
 * their original order. The long flags value goes through unchanged. Only the int changedFlags is
 * recomputed.
 */
public final class ContentWithFlagsLambda implements Function2 {
    public final long endValue;
    public final Function0 action;
    public final long flags;
    public final int changedFlags;
    public final int defaults;
    public final int horizontal;
    public final Integer labelResId;
    public final long startValue;
    public final int vertical;

    public ContentWithFlagsLambda(int horizontal, int vertical, long startValue, long endValue, Function0 action, Integer labelResId, long flags, int changedFlags, int defaults) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.startValue = startValue;
        this.endValue = endValue;
        this.action = action;
        this.labelResId = labelResId;
        this.flags = flags;
        this.changedFlags = changedFlags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int i = this.changedFlags;
        ((Number) p2).intValue();
        // changedFlags with bit 0 set goes to g1.i_2.J; for example 4 becomes 5. The second
        // argument only needs to be a Number.
        int updateFlags = g1.i_2.J(i | 1);
        CardLayout.contentWithFlags(this.horizontal, this.vertical, this.startValue, this.endValue, this.action, this.labelResId, this.flags, (g1.o_2) p1, updateFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
