package com.pelnetec.talnenia.ui.reader.readium;

import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class VisualStateCallbackAdapter extends WebView.VisualStateCallback {
    public final int $funcId;
    public final Object $onComplete;

    /**
     * $funcId decides how $onComplete is cast and called: 0 as a Function0, 1 as a Function1 given
     * true. Any other value does nothing (its role is in VisualStateCallbackAdapterPending).
     */
    public VisualStateCallbackAdapter(int i, Object obj) {
        this.$funcId = i;
        this.$onComplete = obj;
    }

    @Override
    public final void onComplete(long j) {
        switch (this.$funcId) {
            case 0:
                ((Function0) this.$onComplete).invoke();
                break;
            case 1:
                ((Function1) this.$onComplete).invoke(Boolean.TRUE);
                break;
        }
    }
}
