/*
 * Receives computed page offsets and starts a SectionPagesLoader coroutine in the activity's
 * lifecycle scope. It passes along the publication, spine and page indices, progress id and time
 * interval captured at construction. It returns as soon as the coroutine is launched, without
 * waiting for it to finish.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import direction.Publication;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReaderLaunchCallback implements Function1 {
    public final ReadiumReaderActivity activity;
    public final Publication loader;
    public final int spineIndex;
    public final int pageIndex;
    public final String progressId;
    public final long timeInterval;

    public ReaderLaunchCallback(ReadiumReaderActivity readiumReaderActivity, Publication publication, int spineIndex, int pageIndex, String progressId, long timeInterval) {
        this.activity = readiumReaderActivity;
        this.loader = publication;
        this.spineIndex = spineIndex;
        this.pageIndex = pageIndex;
        this.progressId = progressId;
        this.timeInterval = timeInterval;
    }

    @Override
    public final Object invoke(Object pages) {
        // The argument must be an int[]; anything else throws ClassCastException.
        int[] pageOffsets = (int[]) pages;
        ReadiumReaderActivity readiumReaderActivity = this.activity;
        // The lifecycle scope cancels the loader when the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(readiumReaderActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SectionPagesLoader(readiumReaderActivity, this.loader, this.spineIndex, this.pageIndex, pageOffsets, this.progressId, this.timeInterval, null));
        return Unit.INSTANCE;
    }
}
