/*
 * Progress callbacks in which only onComplete must be implemented; the other four methods do
 * nothing by default.
 */
package com.pelnetec.talnenia.tools.download;

public interface DownloadProgressListener {
   default void onProgress(int current, int total) {}
   default void onStart() {}
   default void onPause() {}
   void onComplete();
   default void onError() {}
}
