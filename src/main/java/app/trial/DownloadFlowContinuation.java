/*
 * Resume state for DownloadFlow.fetchLicense. Its fields hold the callbacks, the retry flag, the
 * file entity, the download session, the url, the task and the manifest across suspensions.
 * invokeSuspend stores the resumed value in result, sets the sign bit of label, and calls
 * fetchLicense again with seven null arguments and this continuation.
 */
package app.trial;

import app.entity.DownloadTask;
import com.pelnetec.talnenia.tools.download.DownloadSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import drm.FileEntity;
import entity.store.serializers.Timestamp2;
import kotlin.jvm.functions.Function2;

public final class DownloadFlowContinuation extends ContinuationImpl {
    public Function2 onStart;
    public boolean allowRetry;
    public Function2 onSuccess;
    public Function2 onError;
    public FileEntity entity;
    public SuspendLambda scope;
    public DownloadSession downloader;
    public String url;
    public DownloadTask license;
    public Timestamp2 manifest;
    public int label;
    public Object result;
    public final DownloadFlow owner;

    public DownloadFlowContinuation(DownloadFlow downloadFlow, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = downloadFlow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchLicense(null, null, null, null, null, null, null, this);
    }
}
