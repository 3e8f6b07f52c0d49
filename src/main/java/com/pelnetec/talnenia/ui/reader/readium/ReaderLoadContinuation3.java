/*
 * Carries suspension state for ReaderSupport2.createScrollRenderer. The mutable fields keep its
 * locals across suspension points, and label records where to resume. On resume, invokeSuspend
 * stores the value and calls createScrollRenderer again with this continuation, passing null, zero
 * and false for the other arguments.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.ActionMode;

import java.util.ArrayList;

import app.holder.AppStateHolder;
import app.holder3.ValueHolder;
import app.reader5.ReaderNavigator;
import direction.Locator;
import direction.Publication;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReaderLoadContinuation3 extends ContinuationImpl {

    public final ReaderSupport2 owner;

    public Object result;

    public int label;

    public ReadiumReaderActivity activity;

    public Publication scope;

    public ReaderNavigator navigator;

    public androidx.lifecycle.a0_2 lifecycleOwner;

    public ArrayList items;

    public ActionMode.Callback actionModeCallback;

    public AppStateHolder locator;

    public ValueHolder bookState;

    public Locator flow;

    public boolean ready;

    public ReaderLoadContinuation3(ReaderSupport2 readerContext, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = readerContext;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label flags this call as a resumption of this continuation.
        this.label |= Integer.MIN_VALUE;
        Object obj2 = this.owner.createScrollRenderer(null, null, null, null, null, null, null, 0, false, null, this);
        // The COROUTINE_SUSPENDED marker is passed straight up. Any finished value is wrapped in a
        // new vs.o_2.
        return obj2 == CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : new vs.o_2(obj2);
    }
}
