/*
 * Suspended state for HttpRequests.updateTitle. The fields keep its title layout, product type and
 * loading dialog across suspension, and label records where it resumes.
 */
package app.util9;

import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout;

import kotlin.coroutines.Continuation;

import app.ui.lifecycle.LoadingDialog;
import entity.store.serializers.ProductType;
import regex.HttpRequests;

public final class ArtifactRequest extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CommTopTitleLayout titleLayout;
    public ProductType productType;
    public LoadingDialog loadingDialog;
    public Object result;
    public int label;

    public ArtifactRequest(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this object as a resumption, so updateTitle reads its saved state
        // from here rather than from the null arguments.
        this.label |= Integer.MIN_VALUE;
        return HttpRequests.updateTitle(null, null, 0L, null, this);
    }
}
