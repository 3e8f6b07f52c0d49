/*
 * Saved frame for ShelfSyncClient.postWithRetry; the key, an insertion-ordered value map, a
 * UserDbHelper entry and a user scope persist across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.vault.UserScope;
import java.util.LinkedHashMap;
import account.store.UserDbHelper;

public final class MergeValuesContinuation extends ContinuationImpl {
   public String key;
   /**
    * LinkedHashMap keeps insertion order, so values are iterated in the order they were put.
    */
   public LinkedHashMap values;
   public Object result;
   public UserDbHelper entry;
   public int label;
   public final ShelfSyncClient owner;
   public UserScope store;

   public MergeValuesContinuation(ShelfSyncClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.postWithRetry(null, null, null, null, this);
   }
}
