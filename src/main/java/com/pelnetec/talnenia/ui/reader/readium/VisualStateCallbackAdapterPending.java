package com.pelnetec.talnenia.ui.reader.readium;

/** Members of VisualStateCallbackAdapter that nothing in the app calls (the only caller, drm/DispatchFunction3, builds
 * kind 0); moved out unchanged: they need scrambled library internals (bd.f_2, d00.b_2). */
final class VisualStateCallbackAdapterPending {
    public int $funcId;
    public Object $onComplete;

    public final void onComplete(long j) {
        switch (this.$funcId) {
            default:
                ((d00.b_2) ((bd.f_2) this.$onComplete).b).invoke();
                break;
        }
    }
}
