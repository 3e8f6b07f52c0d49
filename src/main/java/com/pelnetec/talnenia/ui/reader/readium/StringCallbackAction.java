/*
 * Zero-argument function that removes its identifier from its ResourceCache each time it runs and
 * returns Unit. Both kinds perform the same removal.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StringCallbackAction implements Function0 {
    public final int kind;
    public final ResourceCache owner;
    public final String identifier;

    /**
     * Arguments come as cache, key, then kind. The cache and key are held until invoke, so
     * repeated calls repeat the same removal.
     */
    public StringCallbackAction(ResourceCache resourceCache, String str, int kind) {
        this.kind = kind;
        this.owner = resourceCache;
        this.identifier = str;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.owner.remove(this.identifier);
                return Unit.INSTANCE;
            default:
                ResourceCache callback = this.owner;
                callback.remove(this.identifier);
                return Unit.INSTANCE;
        }
    }
}
