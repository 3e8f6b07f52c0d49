/*
 * Suspending block, run in a CoroutineScope, that applies a NoteEntity to the reader by calling
 * ReadiumReaderActivity.applyNote with the activity and a DiagnosticContext. kind picks between
 * two variants, 0 and any other value, but in create, invoke and invokeSuspend both branches do
 * the same work. invoke runs the block at once with Unit on a fresh copy made by create.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.diagnostics2.DiagnosticContext;
import com.pelnetec.talnenia.entity.NoteEntity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReaderLoadLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final ReadiumReaderActivity activity;
    public final NoteEntity note;
    public final DiagnosticContext diagnostics;

    public ReaderLoadLambda(ReadiumReaderActivity readiumReaderActivity, NoteEntity noteEntity, DiagnosticContext diagnosticContext, Continuation continuation, int i) {
        // Arity 2 matches the (scope, continuation) pair that invoke receives.
        super(2, continuation);
        this.kind = i;
        this.activity = readiumReaderActivity;
        this.note = noteEntity;
        this.diagnostics = diagnosticContext;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A kind other than 0 becomes 1 in the copy, so copies only ever hold 0 or 1.
        switch (this.kind) {
            case 0:
                DiagnosticContext diagnosticContext = this.diagnostics;
                return new ReaderLoadLambda(this.activity, this.note, diagnosticContext, continuation, 0);
            default:
                DiagnosticContext diagnosticContext2 = this.diagnostics;
                return new ReaderLoadLambda(this.activity, this.note, diagnosticContext2, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation2 = (Continuation) obj2;
        switch (i) {
            case 0:
                // This instance is left untouched; a fresh copy bound to the caller's continuation
                // does the work.
                return ((ReaderLoadLambda) create(coroutineScope, continuation2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ReaderLoadLambda) create(coroutineScope, continuation2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Object objV0 = null;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (this.kind) {
            case 0:
                // Rethrows at once if the block was resumed with a failed Result, so applyNote is
                // not called in that case.
                ResultKt.throwOnFailure($result);
                // applyNote takes no continuation, so nothing suspends here; its return value
                // becomes the block's result in this single call.
                objV0 = ReadiumReaderActivity.applyNote(this.activity, this.note, this.diagnostics);
                break;
            default:
                ResultKt.throwOnFailure($result);
                objV0 = ReadiumReaderActivity.applyNote(this.activity, this.note, this.diagnostics);
                break;
        }
        return objV0;
    }
}
