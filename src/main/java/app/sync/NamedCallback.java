package app.sync;

import ct.i_2;
import kotlin.jvm.functions.Function1;

public final class NamedCallback {
    public final i_2 callback;
    public final String label;

    public NamedCallback(Function1 callback, String label) {
        this.label = label;
        // Throws ClassCastException unless the given Function1 is also an i_2.
        this.callback = (i_2) callback;
    }
}
