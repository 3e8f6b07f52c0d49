/*
 * Keeps three insertion-ordered maps, two flags that start true and one flag copied from j_2.a
 * when the object is built; a stores a new handler entry for each element key and records the
 * element only the first time that key appears.
 */
package lr;

import androidx.fragment.app.r;

import java.util.LinkedHashMap;
import java.util.Map;

import js.j_2;

import kotlin.jvm.functions.Function1;

import rr.u_2;

public final class e_2 {
    public final LinkedHashMap a = new LinkedHashMap<>();
    /**
     * Keyed by element key; each put replaces the earlier entry for that key.
     */
    public final LinkedHashMap b = new LinkedHashMap<>();
    public final LinkedHashMap c = new LinkedHashMap<>();
    public boolean d = true;
    public boolean e = true;
    public final boolean f = j_2.a;

    /**
     * Chains the handler after any earlier one for the element's key and registers the element once.
     */
    public final void a(u_2 element, Function1 handler) {
        js.a_2 key = element.getKey();
        LinkedHashMap handlers = this.b;
        // previous is null when the key is new, and it is then passed along unchanged.
        Function1 previous = (Function1) handlers.get(key);
        handlers.put(element.getKey(), new ay.c_2(9, previous, handler));
        js.a_2 registeredKey = element.getKey();
        Map registered = this.a;
        // Later calls with the same key replace the handler entry but keep the first element's
        // entry in a.
        if (registered.containsKey(registeredKey)) {
            return;
        }
        registered.put(element.getKey(), new r(18, element));
    }
}
