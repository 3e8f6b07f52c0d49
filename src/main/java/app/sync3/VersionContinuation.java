/*
 * Saved frame for the static ShelfRepository.redeemProduct, which takes the owner as its first
 * argument; name and version persist across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VersionContinuation extends ContinuationImpl {
   public String name;
   public long version;
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public VersionContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Sets the sign bit of label and calls redeemProduct with the owner and this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return ShelfRepository.redeemProduct(this.owner, null, 0L, this);
   }
}
