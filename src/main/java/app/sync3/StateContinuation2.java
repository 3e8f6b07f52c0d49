/*
 * Saved frame for AppComponent.runWithRetry, keeping a ConnectionState so its attempt count and
 * closed flag are available after resumption.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.core3.AppComponent;

public final class StateContinuation2 extends ContinuationImpl {
   public ConnectionState state;
   public Object result;
   public int label;
   public final AppComponent owner;

   public StateContinuation2(AppComponent owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result, sets label's sign bit and re-enters runWithRetry with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.runWithRetry(null, null, null, null, this);
   }
}
