/*
 * Captures a PermissionResult, three booleans and a SessionAuthHost so that
 * CardLayout.permissionContent can run later as a Function2. The changed constructor argument is
 * not stored.
 */
package app.qrlogin;

import app.analytics.SessionAuthHost;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PermissionLambda implements Function2 {
    public final SessionAuthHost authHost;
    public final boolean checked;
    public final boolean enabled;
    public final PermissionResult result;
    public final boolean visible;

    public PermissionLambda(PermissionResult result, boolean enabled, boolean visible, boolean checked, SessionAuthHost authHost, int changed) {
        this.result = result;
        this.enabled = enabled;
        this.visible = visible;
        this.checked = checked;
        this.authHost = authHost;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((Number) p2).intValue();
        // Flags always come from g1.i_2.J(1), whatever changed value the constructor received. The
        // first invoke argument is cast to g1.o_2 and the second is only unboxed.
        CardLayout.permissionContent(this.result, this.enabled, this.visible, this.checked, this.authHost, (g1.o_2) p1, g1.i_2.J(1));
        return Unit.INSTANCE;
    }
}
