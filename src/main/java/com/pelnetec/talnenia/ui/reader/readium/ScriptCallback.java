package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.ValueCallback;

/**
 * Resumes a waiting continuation with the string value it receives. Kinds 0 and 1 resume only
 * when the continuation's check passes.
 */
public final class ScriptCallback implements ValueCallback<String> {
    public final int kind;
    public final Object continuation;
    public ScriptCallback(int kind, Object continuation) { this.kind = kind; this.continuation = continuation; }
    @Override
    public final void onReceiveValue(String o) {
        switch (kind) {
            case 0: {
                final kotlinx.coroutines.CancellableContinuation cancellable = (kotlinx.coroutines.CancellableContinuation) continuation;
                // Kinds 0 and 1 behave identically: the value is dropped when cancellable.isActive() is false.
                if (cancellable.isActive()) {
                    cancellable.resumeWith(o);
                }
                break;
            }
            case 1: {
                final kotlinx.coroutines.CancellableContinuation cancellable = (kotlinx.coroutines.CancellableContinuation) continuation;
                if (cancellable.isActive()) {
                    cancellable.resumeWith(o);
                }
                break;
            }
            default: {
                ((kotlin.coroutines.Continuation) continuation).resumeWith(o);
                break;
            }
        }
    }
}
