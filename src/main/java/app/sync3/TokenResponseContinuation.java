/*
 * Saved frame for HandoverStore.checkLogin, keeping a token, a Mutex and a retry count across
 * suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;
import download.HandoverStore;

public final class TokenResponseContinuation extends ContinuationImpl {
   public String token;
   public Object result;
   public int label;
   public final HandoverStore owner;
   public Mutex response;
   public int retryCount;

   public TokenResponseContinuation(HandoverStore owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result and sets the sign bit of label, then calls checkLogin again with this
    * frame, whose token, lock and count are left as saved.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.checkLogin(null, this);
   }
}
