/*
 * Holds two ordinal-to-case tables. BindingAction ATTACH and CLOSE map to 1 and 2, and
 * TrialBookAction PREPARE_TRIAL_BOOK and SYNC_BOOKSHELF_STATE map to 1 and 2. Any other constant
 * maps to 0.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import app.trial.TrialBookAction;

public abstract class BindActionSwitchMap {
    public static final int[] $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$BindingAction;
    /**
     * Indexed by TrialBookAction ordinal, whatever its name suggests.
     */
    public static final int[] $SwitchMap$bookshelf$BookshelfTask;

    static {
        int[] iArr = new int[BindingAction.values().length];
        // A missing constant raises NoSuchFieldError, which is caught so only that entry is left
        // at 0.
        try {
            iArr[BindingAction.ATTACH.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[BindingAction.CLOSE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$com$pelnetec$talnenia$ui$reader$readium$BindingAction = iArr;
        // Sized from TrialBookAction.values(), independent of the first table.
        int[] taskArr = new int[TrialBookAction.values().length];
        try {
            taskArr[TrialBookAction.PREPARE_TRIAL_BOOK.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            taskArr[TrialBookAction.SYNC_BOOKSHELF_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        $SwitchMap$bookshelf$BookshelfTask = taskArr;
    }
}
