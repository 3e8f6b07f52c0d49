/*
 * Saved frame for SessionManager.loginWithProvider, keeping a start time, an AuthAttempt target
 * and a BookStoreHelper source across suspensions.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import analytics.AuthAttempt;
import app.core3.BookStoreHelper;

public final class TransferContinuation extends ContinuationImpl {
   public long startTime;
   public Object result;
   public AuthAttempt target;
   public int label;
   public final SessionManager owner;
   public BookStoreHelper source;

   public TransferContinuation(SessionManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result, sets label's sign bit and re-enters loginWithProvider with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.loginWithProvider(null, null, this);
   }
}
