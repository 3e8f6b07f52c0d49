/*
 * Saved frame for HandoverStore.reportLogin, with token, Mutex and retry count fields kept between
 * suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;
import download.HandoverStore;

public final class TokenRetryContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final HandoverStore owner;
   public String token;
   public Mutex response;
   public int retryCount;

   public TokenRetryContinuation(HandoverStore owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Records the resumed value, ORs the sign bit into label and hands this frame to reportLogin.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.reportLogin(null, this);
   }
}
