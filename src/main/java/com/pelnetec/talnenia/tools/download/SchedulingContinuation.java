/*
 * Resumption state for DrmLicenseDownloader.decryptWithRetry, with slots for a DRM session, two
 * strings, a resource reference, a pair, a book package, a flag and an int. Resuming stores the
 * result, sets label's top bit and re-enters decryptWithRetry with itself. Any DrmPrepareException
 * thrown there propagates out.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import drm.BookPackage;
import drm.UserResourceRef;
import app.entity.DrmSession;
import vs.Pair2;

public final class SchedulingContinuation extends ContinuationImpl {
    public DrmSession L$0;
    public String L$1;
    public String L$2;
    public UserResourceRef L$3;
    public Pair2 L$4;
    public BookPackage L$5;
    public boolean Z$0;
    public int I$0;
    public Object result;
    public int label;
    public final DrmLicenseDownloader this$0;

    public SchedulingContinuation(DrmLicenseDownloader drmLicenseDownloader, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = drmLicenseDownloader;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws DrmPrepareException {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.decryptWithRetry(null, null, null, null, false, this);
    }
}
