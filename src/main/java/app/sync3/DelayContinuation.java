/*
 * Saved frame for ShelfRepository.redeemWithRetry; delay is kept as a long so the wait value
 * survives a suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelayContinuation extends ContinuationImpl {
   public long delay;
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public DelayContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Resumes redeemWithRetry with this frame after storing the result and setting label's sign
    * bit.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.redeemWithRetry(null, 0L, this);
   }
}
