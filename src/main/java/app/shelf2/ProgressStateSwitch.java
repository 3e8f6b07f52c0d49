package app.shelf2;

import download.DownloadTaskStatus;

/**
 * Case table per DownloadTaskStatus ordinal, COMPLETE 1 through ERROR 8.
 */
public abstract class ProgressStateSwitch {

    public static final int[] $SwitchMap$download$DownloadTaskStatus;

    static {
        // Sized from values(), so every ordinal indexes safely; statuses not listed stay 0 and
        // fall to the default case.
        int[] mapping = new int[DownloadTaskStatus.values().length];
        try {
            mapping[DownloadTaskStatus.COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.UPDATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.WAIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.QUEUE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.BEGIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.DOWNLOADING.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.PAUSE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[DownloadTaskStatus.ERROR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$download$DownloadTaskStatus = mapping;
    }
}
