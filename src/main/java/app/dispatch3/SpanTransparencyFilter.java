/*
 * A stateless Function2 singleton. invoke ignores its first argument, casts the second to
 * PendingLinkHolder and returns ViewBounds.isOpaque of its packed value; an argument of any other
 * type fails the cast.
 */
package app.dispatch3;

import app.render.PendingLinkHolder;
import app.render.ViewBounds;
import kotlin.jvm.functions.Function2;

public final class SpanTransparencyFilter implements Function2 {
    public static final SpanTransparencyFilter INSTANCE = new SpanTransparencyFilter();

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        long j = ((PendingLinkHolder) obj2).packedValue;
        // A packed value of 16 is saved as false.
        if (j == 16L) {
            return Boolean.FALSE;
        }
        return ViewBounds.isOpaque(j);
    }
}
