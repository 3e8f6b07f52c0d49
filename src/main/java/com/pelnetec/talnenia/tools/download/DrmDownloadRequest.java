/*
 * Immutable pair of the DownloadKey and the BookLease license for one DRM download; both are
 * stored as given, with no null checks.
 */
package com.pelnetec.talnenia.tools.download;

public final class DrmDownloadRequest {

   public final DownloadKey session;
   public final com.pelnetec.talnenia.drm.BookLease license;

   public DrmDownloadRequest(DownloadKey session, com.pelnetec.talnenia.drm.BookLease license) {
      this.session = session;
      this.license = license;
   }
}
