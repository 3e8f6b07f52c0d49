package app.util9;

import com.stripe.android.ui.core.elements.autocomplete.model.AddressComponent;
import com.stripe.android.ui.core.elements.autocomplete.model.Place;

import kotlin.Unit;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;

/** Members of ProxyLambda that nothing in the app calls (no ProxyLambda(n) call anywhere for n = 0, 2, 3 or 4);
 * moved out unchanged: they need androidx.webkit's proxy-override internals, Compose and Stripe's autocomplete
 * internals under obfuscated names (p7, q7, p, bd, ip, g1, s6), which exist nowhere. */
final class ProxyLambdaPending {
    public final int arity;

    ProxyLambdaPending(int arity) {
        this.arity = arity;
    }

    public Object invoke() {
        switch (arity) {
    case 0:
        if (p7.b_2.a("PROXY_OVERRIDE")) {
            if (!p7.b_2.a("PROXY_OVERRIDE")) {
                throw new UnsupportedOperationException("Proxy override not supported");
            }
            p.a_2 executor = new p.a_2(1);
            bd.a_2 listener = new bd.a_2(5);
            if (!q7.k_2.b.b()) {
                throw q7.k_2.a();
            }
            ip.q_2 controller = p7.b_2.a;
            // The proxy controller is fetched once and cached in controller.b for later calls.
            if ((ProxyControllerBoundaryInterface) controller.b == null) {
                controller.b = q7.m.a.getProxyController();
            }
            ((ProxyControllerBoundaryInterface) controller.b).clearProxyOverride(listener, executor);
        }
        // Returns Unit whether or not the override was cleared.
        return Unit.INSTANCE;
    case 2: {
        // Reading the field forces its class to initialize; the call itself always returns null.
        g1.e0_2 instance = s6.a_2.a;
        return null;
    }
    case 3:
        return AddressComponent.a();
    case 4:
        return Place.a();
        }
        throw new IllegalStateException("Unexpected arity: " + arity);
    }
}
