/*
 * Disposable whose dispose call does nothing at all.
 */
package app.compose;

import app.runtime.Disposable;

public final class EmptyDisposable implements Disposable {
    @Override
    public final void dispose() {
    }
}
