/*
 * Checked failure that carries a DrmV2DownloadFailure reason and whether a retry makes sense; the
 * one-argument constructor marks it not retryable.
 */
package com.pelnetec.talnenia.tools.download;

public final class DownloadException extends Exception {

   public final DrmV2DownloadFailure reason;
   public final boolean retryable;

   public DownloadException(DrmV2DownloadFailure reason, boolean retryable) {
      this.reason = reason;
      this.retryable = retryable;
   }

   public DownloadException(DrmV2DownloadFailure reason) {
      this(reason, false);
   }
}
