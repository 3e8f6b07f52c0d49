/*
 * Holds the suspended state of FileDownloadDatabase.signInWithGoogle: the owning instance, the
 * value it resumes with, and a label.
 */
package app.auth;

import app.core2.FileDownloadDatabase;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendWrapper extends ContinuationImpl {
    public Object result;
    public int label;
    public final FileDownloadDatabase owner;

    public SuspendWrapper(FileDownloadDatabase fileDownloadDatabase, ContinuationImpl continuation) {
        super(continuation);
        this.owner = fileDownloadDatabase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object signInWithGoogle;
        this.result = obj;
        // The top bit of label is set on every resume and the lower bits are kept, before control
        // returns to signInWithGoogle with this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        signInWithGoogle = this.owner.signInWithGoogle(null, this);
        return signInWithGoogle;
    }
}
