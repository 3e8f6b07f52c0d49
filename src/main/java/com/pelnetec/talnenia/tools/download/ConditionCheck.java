/*
 * Supplies two lazily evaluated answers about a download task and a license request, picked by
 * kind. Kind 0 reports whether the task is active and the request's license index accepts the
 * given resource through runIfTicketValid. Any other kind blocks the calling thread with
 * runBlocking in an empty context until a suspend lambda over the same three objects yields a
 * DrmArtifact.
 */
package com.pelnetec.talnenia.tools.download;

import app.callbacks.DispatchingSuspendLambda;
import at.EmptyContext;
import drm.DrmArtifact;
import drm.DrmLicenseManager;
import drm.TrialGate;
import drm.UserResourceRef;
import com.pelnetec.talnenia.drm.DrmDispatchFunction;
import tw.CoroutineDelays;
import kotlin.jvm.functions.Function0;

public final class ConditionCheck implements Function0 {
    public final int kind;
    public final DownloadTask this$0;
    public final DrmLicenseManager $request;
    public final UserResourceRef $plan;

    public ConditionCheck(DownloadTask downloadTask, DrmLicenseManager drmLicenseManager, UserResourceRef userResourceRef, int i) {
        this.kind = i;
        this.this$0 = downloadTask;
        this.$request = drmLicenseManager;
        this.$plan = userResourceRef;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                boolean allowed;
                // An inactive task short-circuits to false without consulting the license index.
                if (this.this$0.isActive()) {
                    TrialGate licenseIndex = this.$request.licenseIndex;
                    UserResourceRef userResourceRef = this.$plan;
                    DrmDispatchFunction drmDispatchFunction = new DrmDispatchFunction(4);
                    if (licenseIndex.runIfTicketValid(userResourceRef, drmDispatchFunction)) {
                        allowed = true;
                    } else {
                        allowed = false;
                    }
                } else {
                    allowed = false;
                }
                return Boolean.valueOf(allowed);
            default:
                // runBlocking holds the calling thread until the lambda completes. The cast fails
                // if the lambda yields anything other than a DrmArtifact or null.
                return (DrmArtifact) CoroutineDelays.runBlocking(EmptyContext.INSTANCE, new DispatchingSuspendLambda(this.this$0, this.$request, this.$plan, null, 7));
        }
    }
}
