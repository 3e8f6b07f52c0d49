/*
 * Holds the suspended state of ReaderSupport2.createFixedRenderer: its context, callbacks, action
 * mode callback, menu state, item list and the other locals are kept in these public fields, so
 * the function can read them back when it resumes.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.content.Context;
import android.view.ActionMode;

import app.holder.StateHolder;
import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import java.util.List;

public final class ActionModeContinuation extends ContinuationImpl {
    public Context context;
    public i00.j0_2 fontScale;
    public Function1 callback;
    public CoroutineScope event;
    public ActionMode.Callback actionCallback;
    public StateHolder menuState;
    public List items;
    public i00.y_2 theme;
    public Object result;
    public int labelState;
    public final ReaderSupport2 coordinator;

    public ActionModeContinuation(ReaderSupport2 readerSupport2, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.coordinator = readerSupport2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this frame as resumed, so the re-entered call can tell it
        // apart from a fresh call whose step is held in the rest of labelState.
        this.labelState |= Integer.MIN_VALUE;
        Object objCreateFixedRenderer = this.coordinator.createFixedRenderer(null, null, null, null, 0, null, null, null, this);
        // A suspended call hands back the COROUTINE_SUSPENDED marker unchanged; any other value is
        // boxed in a Result.
        return objCreateFixedRenderer == CoroutineSingletons.COROUTINE_SUSPENDED ? objCreateFixedRenderer : new Result(objCreateFixedRenderer);
    }
}
