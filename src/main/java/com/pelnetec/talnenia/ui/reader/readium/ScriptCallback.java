package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.ValueCallback;

/**
 * Resumes a waiting continuation with the string value it receives. Kinds 0 and 1 resume only
 * when the continuation's check passes.
 */
public final class ScriptCallback implements ValueCallback {
    public final int kind;
    public final Object continuation;
    public ScriptCallback(int kind, Object continuation) { this.kind = kind; this.continuation = continuation; }
    @Override
    public final void onReceiveValue(Object o) {
        // A non-String value makes this cast throw ClassCastException; null passes through.
        final String rv = (String) o;
        switch (kind) {
            case 0: {
                final tw.l h = (tw.l) continuation;
                // Kinds 0 and 1 behave identically: the value is dropped when h.v() is false.
                if (h.v()) {
                    h.resumeWith(rv);
                }
                break;
            }
            case 1: {
                final tw.l k = (tw.l) continuation;
                if (k.v()) {
                    k.resumeWith(rv);
                }
                break;
            }
            default: {
                ((at.j_2) continuation).resumeWith(rv);
                break;
            }
        }
    }
}
