/*
 * Saved frame for ShelfRepository.listNotifications, keeping a notification group and the last
 * result across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import account.store.NotificationScope;

public final class ReleaseGroupContinuation extends ContinuationImpl {
   public NotificationScope group;
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public ReleaseGroupContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Records the resumed value before setting the sign bit, so listNotifications can read both
      // from this frame.
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.listNotifications(this);
   }
}
