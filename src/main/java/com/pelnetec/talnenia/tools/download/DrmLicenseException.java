/*
 * Checked failure for license preparation with a fixed message, a numeric code, and a flag that
 * tells callers whether retrying is worthwhile.
 */
package com.pelnetec.talnenia.tools.download;

public final class DrmLicenseException extends Exception {

   public final int code;
   public final boolean retryable;

   public DrmLicenseException(int code, boolean retryable) {
      super("DRM License 准备失败");
      this.code = code;
      this.retryable = retryable;
   }
}
