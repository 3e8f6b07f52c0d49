/*
 * CancellationException that carries only a message string and no cause.
 */
package app.store;

import java.util.concurrent.CancellationException;

public final class FlowCancellationException extends CancellationException {
    public FlowCancellationException(String str) {
        super(str);
    }
}
