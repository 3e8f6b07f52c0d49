/*
 * Continuation frame for the positions lookup: when resumed, it stores the value, marks the
 * label's sign bit as a resumption, and calls the static PositionsService.i0 helper again with the
 * service and itself.
 */
package app.reader3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.readium.r2.shared.publication.services.PositionsService;

public final class PositionsContinuation extends ContinuationImpl {
    public Object result;
    public final PositionsService service;
    public int label;

    public PositionsContinuation(PositionsService positionsService, ContinuationImpl completion) {
        super(completion);
        this.service = positionsService;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PositionsService.i0(service, this);
    }
}
