/*
 * Saved frame for the static SessionManager.performAuthRequest, so it has no owner field; only the
 * user scope, result and label persist.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.vault.UserScope;
import kotlin.coroutines.Continuation;

public final class StoreStepContinuation extends ContinuationImpl {
   public UserScope store;
   public Object result;
   public int label;

   public StoreStepContinuation(Continuation completion) {
      super(completion);
   }

   /**
    * Sets label's sign bit and calls performAuthRequest with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return SessionManager.performAuthRequest(null, null, null, null, null, this);
   }
}
