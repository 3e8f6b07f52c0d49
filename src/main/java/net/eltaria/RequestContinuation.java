/*
 * Suspended state for c_2.a on the owning client. On resumption it stores the result, sets the
 * sign bit of flags, and calls owner.a with a null first argument and itself.
 */
package net.eltaria;

public final class RequestContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
   public ns.a_2 call;
   public Object result;
   public int flags;
   public final c_2 owner;
   public c_2 client;

   public RequestContinuation(c_2 owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.flags |= Integer.MIN_VALUE;
      return this.owner.a(null, this);
   }
}
