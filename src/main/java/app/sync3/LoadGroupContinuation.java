/*
 * Minimal saved frame for ShelfRepository.getResourceVersion, carrying just the last result and
 * the label.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadGroupContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public LoadGroupContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit set, step bits kept; getResourceVersion then receives this frame back.
      this.label |= Integer.MIN_VALUE;
      return this.owner.getResourceVersion(this);
   }
}
