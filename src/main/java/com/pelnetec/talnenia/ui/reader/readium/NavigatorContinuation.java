/*
 * Suspension frame for activity.navigateToHref, saving the navigator and two strings across
 * suspension; invokeSuspend records the resumed value and returns whatever navigateToHref returns.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.Set;

public final class NavigatorContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ReaderNavigator navigator;
    public String primary;
    public String secondary;
    public final ReadiumReaderActivity activity;

    public Object result;

    public int state;

    @Override
    public final Object invokeSuspend(Object obj) {
        Object str;
        this.result = obj;
        this.state = this.state | Integer.MIN_VALUE;
        Set set = ReadiumReaderActivity.KNOWN_KEYS;
        // Both string arguments are null on re-entry; with the sign bit set, navigateToHref
        // continues from this frame's saved fields.
        str = activity.navigateToHref(null, null, this);
        return str;
    }

    public NavigatorContinuation(ReadiumReaderActivity activity, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.activity = activity;
    }
}
