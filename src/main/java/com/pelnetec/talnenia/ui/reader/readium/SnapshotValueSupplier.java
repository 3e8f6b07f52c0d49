/*
 * Function0 that reads one value from a zm.z0_2 snapshot: kind 0 returns the id of snapshot.b, and
 * any other kind returns the size of snapshot.a as an Integer.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.List;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class SnapshotValueSupplier implements Function0 {
    public final int kind;
    public final zm.z0_2 snapshot;

    public SnapshotValueSupplier(zm.z0_2 stateSnapshot, int i) {
        this.kind = i;
        this.snapshot = stateSnapshot;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Set set = ReadiumReaderActivity.KNOWN_KEYS;
                // The casts throw ClassCastException if b is not an xn.q_2 or a is not a List.
                return ((xn.q_2) this.snapshot.b).getId();
            }
            default: {
                Set set = ReadiumReaderActivity.KNOWN_KEYS;
                return Integer.valueOf(((List) this.snapshot.a).size());
            }
        }
    }
}
