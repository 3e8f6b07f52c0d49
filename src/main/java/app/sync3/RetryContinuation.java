/*
 * Saved frame for SessionManager.getAccessToken; attempt, retries and finished hold loop state so
 * it survives each suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
   public int attempt;
   public int retries;
   public boolean finished;
   public Object result;
   public int label;
   public final SessionManager owner;

   public RetryContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Stores the result, ORs the sign bit into label and re-enters getAccessToken with this
      // frame.
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.getAccessToken(this);
   }
}
