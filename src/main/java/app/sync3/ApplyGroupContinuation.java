/*
 * Saved frame for ShelfRepository.findNotification; the notification group and the last result
 * outlive each suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import account.store.NotificationScope;

public final class ApplyGroupContinuation extends ContinuationImpl {
   public NotificationScope group;
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public ApplyGroupContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result and sets label's sign bit while keeping its step bits, then re-enters
    * findNotification with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.findNotification(0L, 0, this);
   }
}
