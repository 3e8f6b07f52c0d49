/*
 * Saved frame for SessionManager.checkSessionStatus, keeping a ScopeComposite source and the last
 * result across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.scope.ScopeComposite;

public final class FetchStepContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final SessionManager owner;
   public ScopeComposite source;

   public FetchStepContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result and sets the sign bit of label without touching its step bits, then calls
    * checkSessionStatus again with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.checkSessionStatus(null, this);
   }
}
