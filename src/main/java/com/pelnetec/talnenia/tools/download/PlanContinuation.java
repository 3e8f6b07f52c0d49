/*
 * Resumption state for DrmLicenseDownloader.prepareAssets, with slots for a DRM session, a
 * resource reference, a book package, a string, an artifact, an artifact identity and an int. On
 * resume it saves the result, sets label's top bit and re-enters prepareAssets with itself. Any
 * DrmPrepareException thrown there propagates out of invokeSuspend.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import drm.DrmArtifact;
import drm.DrmArtifactIdentity;
import drm.BookPackage;
import drm.UserResourceRef;
import app.entity.DrmSession;

public final class PlanContinuation extends ContinuationImpl {
    public DrmSession L$0;
    public UserResourceRef L$1;
    public BookPackage L$2;
    public String L$3;
    public DrmArtifact L$4;
    public DrmArtifactIdentity L$5;
    public int I$0;
    public Object result;
    public int label;
    public final DrmLicenseDownloader this$0;

    public PlanContinuation(DrmLicenseDownloader drmLicenseDownloader, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = drmLicenseDownloader;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws DrmPrepareException {
        this.result = obj;
        this.label |= 0x80000000;
        return this.this$0.prepareAssets(null, null, null, null, null, null, this);
    }
}
