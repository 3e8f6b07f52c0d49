/*
 * Stateless action value with one shared NONE instance; every NoneAction equals every other and
 * they share a fixed hash, so equality never depends on the value passed to the superclass.
 */
package app.quote;

import components.EventPropertyBuilder;

public final class NoneAction extends EventPropertyBuilder {
    public static final NoneAction NONE = new NoneAction(2);

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NoneAction)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 958978867;
    }

    @Override
    public final String toString() {
        return "None";
    }

    public NoneAction(int i) {
        super(i);
    }
}
