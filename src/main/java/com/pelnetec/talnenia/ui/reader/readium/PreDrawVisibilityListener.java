/*
 * Pre-draw hook that holds back a WebView capture for one position key until the controller's
 * content view is on screen. It then unregisters itself and captures once.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PreDrawVisibilityListener implements ViewTreeObserver.OnPreDrawListener {
  public final WebViewSnapshotController host;
  public final long positionKey;

  public PreDrawVisibilityListener(WebViewSnapshotController webViewSnapshotController, long j) {
    this.host = webViewSnapshotController;
    this.positionKey = j;
  }

  @Override
  public final boolean onPreDraw() {
    WebViewSnapshotController webViewSnapshotController = this.host;
    // Capture waits until the window is visible and the view is shown.
    boolean z = webViewSnapshotController.contentView.getWindowVisibility() == View.VISIBLE;
    View view = webViewSnapshotController.contentView;
    if (z && view.isShown()) {
      // Removed before the capture so that later frames cannot start a second capture for the same
      // key.
      webViewSnapshotController.removePreDrawListener();
      webViewSnapshotController.captureWebViews(this.positionKey);
    }
    // Always true, so the frame is never cancelled, whether or not the capture ran.
    return true;
  }
}
