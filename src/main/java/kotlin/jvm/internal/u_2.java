/*
 * A property reference whose getter takes two arguments. Calls go through getReflected, so they
 * fail for a synthetic Java property or when compute gives back this object.
 */
package kotlin.jvm.internal;

import app.image2.SheetState;
import kotlin.reflect.KCallable;
import kotlin.reflect.KProperty2;

public final class u_2 extends PropertyReferenceBase implements KProperty2 {
    @Override
    public final KCallable computeReflected() {
        // Asks the shared reflection factory to build the two-argument property for this
        // reference.
        return Reflection.factory.property2(this);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        KProperty2.Getter getter = getGetter();
        Object[] objArr = {p1, p2};
        // Both arguments are packed into an array in order, p1 then p2, and passed to the getter.
        return getter.call(objArr);
    }

    @Override
    public final KProperty2.Getter getGetter() {
        return ((KProperty2) getReflected()).getGetter();
    }

    public u_2(Object owner, Class bcBox, String name, String desc, int i) {
        super(owner, bcBox, name, desc, i);
    }
}
