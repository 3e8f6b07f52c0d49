/*
 * Saved frame for ShelfSyncClient.uploadNotes, keeping a key, an int index, a UserDbHelper entry
 * and a user scope between suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.vault.UserScope;
import account.store.UserDbHelper;

public final class StoreEntryContinuation extends ContinuationImpl {
   public String key;
   public int index;
   public Object result;
   public UserDbHelper entry;
   public int label;
   public final ShelfSyncClient owner;
   public UserScope store;

   public StoreEntryContinuation(ShelfSyncClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result and sets the sign bit of label, leaving its step bits, then re-enters
    * uploadNotes with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.uploadNotes(null, null, this);
   }
}
