/*
 * Captures every argument of CardLayout.content so the call can run later as a Function2. invoke
 * takes a g1.o_2 as its first argument and a Number as its second. It forwards the captured values
 * with flags computed from changedFlags.
 */
package app.qrlogin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {
    public final Function2 content;
    public final int defaults;
    public final long fromValue;
    public final long endValue;
    public final float weight;
    public final QrAccountProfile profile;
    public final int changedFlags;

    public ContentLambda(QrAccountProfile profile, long fromValue, long endValue, Function2 content, float weight, int changedFlags, int defaults) {
        this.profile = profile;
        this.fromValue = fromValue;
        this.endValue = endValue;
        this.content = content;
        this.weight = weight;
        this.changedFlags = changedFlags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int i = this.changedFlags;
        ((Number) p2).intValue();
        // Bit 0 is forced on before the call to g1.i_2.J, so a changedFlags of 6 becomes 7. The
        // Number argument is only unboxed and does not affect the flags.
        int updateFlags = g1.i_2.J(i | 1);
        CardLayout.content(this.profile, this.fromValue, this.endValue, this.content, this.weight, (g1.o_2) p1, updateFlags, this.defaults);
        return Unit.INSTANCE;
    }
}
