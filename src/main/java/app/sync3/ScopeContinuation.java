/*
 * Minimal saved frame for ShelfSyncClient.fetchItems, holding only the last result and the label.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ScopeContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final ShelfSyncClient owner;

   public ScopeContinuation(ShelfSyncClient owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Sets the sign bit of label after storing the result, then passes this frame to fetchItems.
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchItems(null, false, this);
   }
}
