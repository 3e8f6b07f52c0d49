/*
 * Pairs a StateMachineLambda with a Boolean cache slot that starts as null and that callers may
 * overwrite.
 */
package app.reader5;

import app.ui.StateMachineLambda;

public final class CachedFlagHolder {
    public final StateMachineLambda source;
    public Boolean cachedValue;

    public CachedFlagHolder(StateMachineLambda source) {
        this.source = source;
        this.cachedValue = null;
    }
}
