/*
 * Saved frame for ShelfRepository.markStatusRead, keeping the notification group and the latest
 * result between suspension points.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import account.store.NotificationScope;

public final class ClearGroupContinuation extends ContinuationImpl {
   public NotificationScope group;
   public Object result;
   public int label;
   public final ShelfRepository owner;

   public ClearGroupContinuation(ShelfRepository owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit and leaves the step bits of label unchanged, so markStatusRead resumes
      // from this frame.
      this.label |= Integer.MIN_VALUE;
      return this.owner.markStatusRead(this);
   }
}
