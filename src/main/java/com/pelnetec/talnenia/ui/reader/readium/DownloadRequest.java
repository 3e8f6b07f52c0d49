/*
 * Undoes one registration when disposed; kind chooses how target and payload are cast and which
 * removal runs. dispose casts both fields to the types that kind expects, so a mismatched pair
 * throws ClassCastException. Kinds 0, 8, 12 and the default remove payload from a collection on
 * target. Kinds 9 and 10 unregister component callbacks. Kind 3 counts down a shared counter, kind
 * 6 walks a list, and kind 7 clears a state.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.WeakHashMap;

import kotlin.jvm.functions.Function1;

// Disposable handle; kind selects which registration is undone on dispose.
public final class DownloadRequest implements g1.j0_2 {
    /**
     * Any value outside 0 to 13 falls to the default branch, which casts target to z.q1_2 and
     * payload to z.o1_2.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DownloadRequest(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void dispose() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((FixedPageHost) target).pageCache.remove((String) payload);
                return;
            case 1:
                ((f.b_2) target).b((e.f_2) payload);
                return;
            case 2:
                ((f.b_2) target).b((e.h_2) payload);
                return;
            case 3:
                // entry.v is a count shared by handles. Only the dispose that brings it to zero
                // passes null for the view to t4.n0_2.c and t4.v0_2.r and detaches entry.w.
                // Example: v at 2 becomes 1 and nothing else happens; the next dispose makes it 0
                // and runs the cleanup.
                h0.b2_2 entry = (h0.b2_2) target;
                View view = (View) payload;
                int remaining = entry.v - 1;
                entry.v = remaining;
                if (remaining == 0) {
                    WeakHashMap weakHashMap = t4.v0_2.a;
                    t4.n0_2.c(view, null);
                    t4.v0_2.r(view, null);
                    view.removeOnAttachStateChangeListener(entry.w);
                    return;
                }
                return;
            case 4:
                ((k0.c1_2) target).c.j(payload);
                return;
            case 5:
                ((n6.i_2) target).h.j.b((o6.k_2) payload);
                return;
            case 6:
                // Reads the current list from the State once and hands each entry, in list order,
                // to the same object from payload; an empty list does nothing.
                for (n6.i_2 backStackEntry : (List<n6.i_2>) ((androidx.compose.runtime.State) target).getValue()) {
                    ((o6.i_2) payload).b().c(backStackEntry);
                }
                return;
            case 7:
                androidx.compose.runtime.MutableState state = (androidx.compose.runtime.MutableState) target;
                // Acts only when the state holds a value. It wraps the value in f0.n_2, passes
                // that to the listener if one is set, then sets the state to null, so a second
                // dispose finds null and returns.
                f0.o_2 current = (f0.o_2) state.getValue();
                if (current != null) {
                    f0.n_2 wrapped = new f0.n_2(current);
                    f0.l listener = (f0.l) payload;
                    if (listener != null) {
                        ((f0.m) listener).b(wrapped);
                    }
                    state.setValue(null);
                    return;
                }
                return;
            case 8:
                ((p0.p1_2) target).c.remove((Function1) payload);
                return;
            case 9:
                ((Context) target).getApplicationContext().unregisterComponentCallbacks((v2.j0_2) payload);
                return;
            case 10:
                ((Context) target).getApplicationContext().unregisterComponentCallbacks((v2.k0_2) payload);
                return;
            case 11:
                z.g0_2 owner = (z.g0_2) target;
                z.e0_2 removed = (z.e0_2) payload;
                owner.a.j(removed);
                return;
            case 12:
                ((z.q1_2) target).j.remove((z.q1_2) payload);
                return;
            case 13:
                z.q1_2 registry = (z.q1_2) target;
                // Reads the registration from payload.b. If none is held, nothing is removed;
                // otherwise its key a is removed from registry.i.
                z.k1_2 registered = (z.k1_2) ((z.l1_2) payload).b.getValue();
                if (registered != null) {
                    registry.i.remove(registered.a);
                    return;
                }
                return;
            default:
                ((z.q1_2) target).i.remove((z.o1_2) payload);
                return;
        }
    }
}
