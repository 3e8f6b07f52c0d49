/*
 * Saved frame for the static SessionManager.loginAndRetry, which takes the owner explicitly. Its
 * fields keep the response, block, header factory and user scope across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import api.entity.ApiResponse;
import app.vault.UserScope;
import kotlin.jvm.functions.Function2;

public final class BlockContinuation extends ContinuationImpl {
   public ApiResponse scope;
   public Object result;
   public Function2 block;
   public int label;
   public final SessionManager owner;
   public RequestHeaderFactory handler;
   public UserScope store;

   public BlockContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Records the resumed value, sets label's sign bit and re-enters loginAndRetry with this frame,
    * whose fields carry the saved state.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return SessionManager.loginAndRetry(this.owner, null, null, this);
   }
}
