/*
 * Saved frame for SessionManager.completeLogin; the session field keeps its value across a
 * suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {
   public Object result;
   public android.support.v4.media.session.r session;
   public int label;
   public final SessionManager owner;

   public SessionContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the resumed value, sets label's sign bit and calls completeLogin again with this
    * frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.completeLogin(null, null, this);
   }
}
