/*
 * Immutable holder that groups three DataStore instances and two SwitchFunction instances so they
 * can be passed together, with each field assigned once in the constructor.
 */
package com.pelnetec.talnenia.drm;

import app.dispatch3.SwitchFunction;
import store.DataStore;

public final class DrmDependencies {
   public final DataStore primaryStore;
   public final DataStore secondaryStore;
   public final DataStore tertiaryStore;
   public final SwitchFunction primarySwitch;
   public final SwitchFunction secondarySwitch;

   public DrmDependencies(DataStore primaryStore, DataStore secondaryStore, DataStore tertiaryStore, SwitchFunction primarySwitch, SwitchFunction secondarySwitch) {
      this.primaryStore = primaryStore;
      this.secondaryStore = secondaryStore;
      this.tertiaryStore = tertiaryStore;
      this.primarySwitch = primarySwitch;
      this.secondarySwitch = secondarySwitch;
   }
}
