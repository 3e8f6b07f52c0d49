/*
 * A no-argument callback that does nothing and returns Unit; the single shared instance can be
 * reused wherever such a Function0 is needed.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyUnitCallback implements Function0 {
    public static final EmptyUnitCallback instance = new EmptyUnitCallback();

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
