/*
 * Checked failure whose message is built by TextBuilder.concat from the errno and a fixed text;
 * errno is also kept as a field for callers.
 */
package com.pelnetec.talnenia.tools.download;

import app.parcel.TextBuilder;

public final class DrmPrepareException extends Exception {
   public final int errno;

   public DrmPrepareException(int errno) {
      super(TextBuilder.concat(errno, "DRM 下载准备失败 errno="));
      this.errno = errno;
   }
}
