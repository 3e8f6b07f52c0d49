/*
 * Forwards each accessor shown to a wrapped xr.b_2 delegate, so the call exposes the original
 * request's method, URL, attributes, a() value and coroutine context unchanged.
 */
package net.eltaria;

import cs.l0_2;
import cs.p_2;
import cs.x_2;

public final class DelegatingRequest implements xr.b_2 {
   public final xr.b_2 delegate;

   /**
    * The call argument is accepted but not kept; only the delegate is stored.
    */
   public DelegatingRequest(BufferedRequest call, xr.b_2 delegate) {
      this.delegate = delegate;
   }

   @Override
   public final p_2 a() {
      return this.delegate.a();
   }

   @Override
   public final js.f_2 getAttributes() {
      return this.delegate.getAttributes();
   }

   @Override
   public final at.h_2 getCoroutineContext() {
      return this.delegate.getCoroutineContext();
   }

   @Override
   public final x_2 getMethod() {
      return this.delegate.getMethod();
   }

   @Override
   public final l0_2 getUrl() {
      return this.delegate.getUrl();
   }
}
