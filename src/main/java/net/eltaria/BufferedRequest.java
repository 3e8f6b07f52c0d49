/*
 * A call whose request and response are fixed at construction. It wraps the given request in a
 * DelegatingRequest and builds a RequestSnapshot from the response and body bytes. b always
 * returns true, and e returns com.bumptech.glide.e_2.H applied to the body.
 */
package net.eltaria;

import zr.RequestContext;

public final class BufferedRequest extends c_2 {
   public final byte[] body;
   public final boolean multipart;

   public BufferedRequest(lr.c_2 client, xr.b_2 request, RequestContext response, byte[] body) {
      super(client);
      this.body = body;
      this.b = new DelegatingRequest(this, request);
      this.c = new RequestSnapshot(this, body, response);
      this.multipart = true;
   }

   @Override
   public final boolean b() {
      return this.multipart;
   }

   @Override
   public final Object e() {
      return com.bumptech.glide.e_2.H(this.body);
   }
}
