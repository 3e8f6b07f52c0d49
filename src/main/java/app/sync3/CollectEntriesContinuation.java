/*
 * Saved frame for ShelfSyncClient.upsertSyncedItems; the item list, UserDbHelper entry and
 * UserScope are kept here so they survive each suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.vault.UserScope;
import java.util.ArrayList;
import account.store.UserDbHelper;

public final class CollectEntriesContinuation extends ContinuationImpl {
   public ArrayList items;
   public UserDbHelper entry;
   public Object result;
   public int label;
   public final ShelfSyncClient owner;
   public UserScope store;

   public CollectEntriesContinuation(ShelfSyncClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the resumed value and sets label's sign bit, then passes this frame back to
    * upsertSyncedItems so it picks up from the saved fields.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.upsertSyncedItems(null, null, null, null, this);
   }
}
