/*
 * Minimal saved frame for HandoverStore.loadPendingList: only the last result and the resume label
 * are stored.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import download.HandoverStore;

public final class ListenContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final HandoverStore owner;

   public ListenContinuation(HandoverStore owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Sets the sign bit of label and calls loadPendingList with this frame so it continues where it
    * suspended.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.loadPendingList(this);
   }
}
