/*
 * Maps each DownloadStatus ordinal to a case number from 1 to 8, in the order COMPLETE, UPDATE,
 * WAIT, QUEUE, BEGIN, DOWNLOADING, PAUSE, ERROR.
 */
package app.shelf2;

import com.pelnetec.talnenia.constants.DownloadStatus;

public abstract class ProgressStateSwitch {

    /**
     * The field name mentions DownloadTaskStatus, but the table is indexed by DownloadStatus
     * ordinals.
     */
    public static final int[] $SwitchMap$download$DownloadTaskStatus;

    static {
        // Sized by DownloadStatus.values(), so any constant not listed below keeps 0 and matches
        // no case number.
        int[] mapping = new int[DownloadStatus.values().length];
        // Each store is wrapped, so a constant missing at run time only leaves its slot at 0 and
        // class setup still finishes.
        try {
            mapping[DownloadStatus.COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.WAIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.QUEUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.BEGIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.DOWNLOADING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.PAUSE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadStatus.ERROR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$download$DownloadTaskStatus = mapping;
    }
}
