/*
 * Suspended state for EventPropertyBuilder.w. On resumption it stores the result, sets the sign
 * bit of flags, and re-enters w with a null first argument and itself.
 */
package net.eltaria;

import components.EventPropertyBuilder;
import kotlin.coroutines.Continuation;

public final class ReadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public c_2 channel;
   public Object result;
   public int flags;

   public ReadContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      return EventPropertyBuilder.w(null, this);
   }
}
