/*
 * Continuation state for CftManager.requestDirectConnectCheck. When resumed, it stores the result,
 * sets the sign bit of label, and calls that method again with itself.
 */
package app.util9;

import kotlin.coroutines.Continuation;

public final class SuspendCallState extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public Object result;
   public int label;

   public SuspendCallState(Continuation $completion) {
      super($completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      this.result = $result;
      this.label |= Integer.MIN_VALUE;
      CftManager manager = CftManager.INSTANCE;
      return CftManager.requestDirectConnectCheck(this);
   }
}
