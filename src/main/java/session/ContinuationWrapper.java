/*
 * Suspended state for b_2.e. On resumption it stores the result, sets the sign bit of flags, and
 * re-enters host.e with this continuation.
 */
package session;

import kotlin.coroutines.Continuation;

public final class ContinuationWrapper extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public b_2 owner;
   public Object result;
   public int flags;
   public final b_2 host;

   public ContinuationWrapper(b_2 host, Continuation completion) {
      super(completion);
      this.host = host;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      return this.host.e(this);
   }
}
