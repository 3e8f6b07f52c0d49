package app.sync;

import app.event.ShelfEvent;
import kotlin.Unit;

/** Members of ShelfAction that nothing in the app calls; moved out unchanged: they need obfuscated Compose/library internals
 * (qy, d0, g1, e, e00 packages) and app.event.ShelfEvent, which exists nowhere. */
// imports they used: app.event.ShelfEvent, kotlin.Unit
final class ShelfActionPending {
    public int $switchingField;

    public final Object invoke() {
        switch ($switchingField) {
            case 0:
                qy.d_2.b().f(new ShelfEvent());
                return Unit.INSTANCE;
            case 1:
                {
                    float value = d0.d0_2.a;
                    return Boolean.TRUE;
                }
            case 21:
                {
                    g1.e0_2 local = e.j_2.a;
                    // Cases 21 and 22 return null rather than Unit, and callers must accept a null
                    // result.
                    return null;
                }
            case 22:
                {
                    g1.e0_2 local = e.k_2.a;
                    return null;
                }
            case 23:
                // Cases 23 to 28 and the default each return whatever their a() call gives on that
                // invocation.
                return e00.b_2.a();
            case 24:
                return e00.g_2.a();
            case 25:
                return e00.i_2.a();
            case 26:
                return e00.n_2.a();
            case 27:
                return e00.p_2.a();
            case 28:
                return e00.r.a();
            default:
                return e00.t_2.a();
        }
    }
}
