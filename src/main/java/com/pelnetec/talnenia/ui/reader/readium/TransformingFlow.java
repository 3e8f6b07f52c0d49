/*
 * Flow adapter that collects its source into a ReaderFlowMapper. The mapper wraps the downstream
 * collector together with the stored ScopeComposite and a mapper kind.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.scope.ScopeComposite;

// Flow that wraps each collector in a ReaderFlowMapper before collecting the source.
public final class TransformingFlow implements ww.i_2 {
    /**
     * Kind 0 builds the mapper with kind 0; every other value builds it with kind 1.
     */
    public final int kind;
    public final ScopeComposite transform;
    public final ww.i_2 source;

    public TransformingFlow(ww.i_2 flow, ScopeComposite composite, int kind) {
        this.kind = kind;
        this.source = flow;
        this.transform = composite;
    }

    @Override
    public final Object collect(ww.j_2 flow, Continuation continuation) {
        switch (kind) {
            case 0:
                ReaderFlowMapper mapper = new ReaderFlowMapper(flow, this.transform, 0);
                Object obj = this.source.collect(mapper, continuation);
                // A suspended source collection passes COROUTINE_SUSPENDED up unchanged. Any
                // finished result is reported as Unit, so the source's own return value is
                // dropped.
                return obj == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? obj : Unit.INSTANCE;
            default:
                ReaderFlowMapper mapper2 = new ReaderFlowMapper(flow, this.transform, 1);
                Object obj2 = this.source.collect(mapper2, continuation);
                return obj2 == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : Unit.INSTANCE;
        }
    }
}
