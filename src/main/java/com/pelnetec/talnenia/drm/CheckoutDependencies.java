/*
 * Bundles a book DRM session, a suspend task and two objects from the Stripe Android packages into
 * one immutable holder, with every field set once in the constructor.
 */
package com.pelnetec.talnenia.drm;

import app.callbacks.SuspendTask;

public final class CheckoutDependencies {
   public final BookDrmSession session;
   public final com.stripe.android.paymentsheet.navigation.a_2 navigation;
   public final com.stripe.android.view.a_2 view;
   public final SuspendTask task;

   public CheckoutDependencies(BookDrmSession session, com.stripe.android.paymentsheet.navigation.a_2 navigation, com.stripe.android.view.a_2 view, SuspendTask task) {
      this.session = session;
      this.navigation = navigation;
      this.view = view;
      this.task = task;
   }
}
