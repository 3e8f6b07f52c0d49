/*
 * Saved frame for SessionManager.fetchAccessToken, keeping the force flag and a Token across
 * suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.entity.Token;

public final class ForceConfigContinuation extends ContinuationImpl {
   public boolean force;
   public Token config;
   public Object result;
   public int label;
   public final SessionManager owner;

   public ForceConfigContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      // Passing false does not overwrite the force field; this frame, with that field, goes to
      // fetchAccessToken.
      return this.owner.fetchAccessToken(false, this);
   }
}
