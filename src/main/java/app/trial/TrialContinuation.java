/*
 * Resume state for BookReadTrialFeature.purchase. The book, chapter info, user scope, chapter list
 * and analytics context keep their values across suspensions. invokeSuspend stores the resumed
 * value in result, sets the sign bit of label, and calls purchase again with two nulls and this
 * continuation.
 */
package app.trial;

import app.alipay.OrderPaymentManager;
import app.util9.PurchaseAnalyticsContext;
import app.vault.UserScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import drm.TrialGate;
import java.util.ArrayList;

public final class TrialContinuation extends ContinuationImpl {
    public OrderPaymentManager book;
    public TrialGate chapterInfo;
    public UserScope context;
    public ArrayList chapters;
    public int label;
    public PurchaseAnalyticsContext progressState;
    public Object result;
    public final BookReadTrialFeature owner;

    public TrialContinuation(BookReadTrialFeature bookReadTrialFeature, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = bookReadTrialFeature;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.purchase(null, null, this);
    }
}
