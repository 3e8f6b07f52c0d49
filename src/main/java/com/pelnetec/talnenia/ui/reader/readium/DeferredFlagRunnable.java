/*
 * Runnable that carries one boolean and an activity to one of two actions chosen by base. Base 0
 * passes the flag to the reader toolbar's shelf icon, and any other base hands the activity and
 * flag to AppUtilsKt.checkForceUpgrade.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import androidx.fragment.app.FragmentActivity;
import app.css.parse.AppUtilsKt;
import app.reader.option.ReaderToolbarLayout;

public final class DeferredFlagRunnable implements Runnable {
  public final boolean orientationManagedByUser;
  public final int base;
  public final FragmentActivity this$0;

  public DeferredFlagRunnable(FragmentActivity fragmentActivity, boolean z, int i2) {
    this.base = i2;
    this.this$0 = fragmentActivity;
    this.orientationManagedByUser = z;
  }

  @Override
  public final void run() {
    switch (this.base) {
      case 0:
        // The cast requires base 0 to be built only with a ReadiumReaderActivity; any other
        // FragmentActivity throws ClassCastException here.
        ReaderToolbarLayout readerToolbarLayout = ((ReadiumReaderActivity) this.this$0).toolbarLayout;
        // A toolbar that is not yet set is skipped without error.
        if (readerToolbarLayout != null) {
          readerToolbarLayout.updateShelfIcon(this.orientationManagedByUser);
        }
        return;
      default:
        AppUtilsKt.checkForceUpgrade(this.this$0, this.orientationManagedByUser);
        return;
    }
  }
}
