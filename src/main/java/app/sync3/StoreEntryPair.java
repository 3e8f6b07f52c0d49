/*
 * Immutable pair of a user scope and its UserDbHelper, both set once in the constructor and never
 * null-checked.
 */
package app.sync3;

import app.vault.UserScope;
import account.store.UserDbHelper;

public final class StoreEntryPair {
   public final UserScope store;
   public final UserDbHelper entry;

   public StoreEntryPair(UserScope store, UserDbHelper entry) {
      this.store = store;
      this.entry = entry;
   }
}
