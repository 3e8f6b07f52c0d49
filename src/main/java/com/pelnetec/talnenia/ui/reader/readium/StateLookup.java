/*
 * Function0 over controller.state.a(): kind 0 goes one step further and reads a Compose
 * MutableState held by that result, while other kinds return a() unchanged.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class StateLookup implements Function0 {
    public final int kind;
    public final ReaderController controller;

    public StateLookup(ReaderController controller, int k) {
        this.kind = k;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                oz.l page = this.controller.state.a();
                // A null from a() or a null state value both make kind 0 return null, so callers
                // must accept null; b is called only on a non-null value.
                if (page != null) {
                    oz.i_2 value = (oz.i_2) ((androidx.compose.runtime.MutableState) page.d.e).getValue();
                    if (value != null) {
                        return value.b();
                    }
                }
                return null;
            default:
                return this.controller.state.a();
        }
    }
}
