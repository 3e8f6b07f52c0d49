/*
 * A response view built in one of two ways, recorded in mode. Mode 0 copies method, URL, both
 * attribute values and a() from an existing response. It adds a new h1_2 to that response's
 * coroutine context through S and keeps e_2.H of the body as extra. Mode 1 reads the same fields
 * from an xr.g_2 data object. Its content becomes the channel only when it is an r; otherwise the
 * value from q_2.b is used. The accessors switch on mode because payload and extra swap roles: a()
 * returns payload in mode 0 but extra in mode 1, and c() does the reverse.
 */
package net.eltaria;

import cs.p_2;
import cs.y_2;
import cs.z_2;

import io.ktor.utils.io.n_2;
import io.ktor.utils.io.q_2;
import io.ktor.utils.io.r;

import tw.h1_2;

import zr.RequestContext;

public final class RequestSnapshot extends RequestContext {
   public final at.h_2 context;
   public final c_2 client;
   public final ls.b_2 attributes;
   public final ls.b_2 attributesAlt;
   public final z_2 method;
   // 0: copy of a saved response with its body, 1: built from response data
   public final int mode;
   public final Object extra;
   public final Object payload;
   public final y_2 url;

   public RequestSnapshot(BufferedRequest call, byte[] body, RequestContext response) {
      super();
      this.mode = 0;
      this.client = call;
      h1_2 job = new h1_2(null);
      this.method = response.f();
      this.url = response.g();
      this.attributes = response.d();
      this.attributesAlt = response.e();
      this.payload = response.a();
      // Only this constructor combines a new h1_2 into the context; mode 1 takes data.f as it is.
      this.context = response.getCoroutineContext().S(job);
      this.extra = com.bumptech.glide.e_2.H(body);
   }

   public RequestSnapshot(c_2 call, xr.g_2 data) {
      super();
      this.mode = 1;
      this.client = call;
      this.context = data.f;
      this.method = data.a;
      this.url = data.d;
      this.attributes = data.b;
      this.attributesAlt = data.g;
      Object content = data.e;
      Object channel = null;
      if (content instanceof r) {
         channel = (r)content;
      }

      // When data.e is not an r, for example null or other content, the payload slot is filled
      // from q_2.b instead.
      if (channel == null) {
         r.a.getClass();
         channel = (r)q_2.b.getValue();
      }

      this.payload = channel;
      this.extra = data.c;
   }

   @Override
   public final p_2 a() {
      switch(this.mode) {
      case 0:
         return (p_2)this.payload;
      default:
         return (pr.g_2)this.extra;
      }
   }

   @Override
   public final c_2 b() {
      switch(this.mode) {
      case 0:
         // The cast holds because only the first constructor sets mode 0, and that constructor
         // takes a BufferedRequest.
         return (BufferedRequest)this.client;
      default:
         return this.client;
      }
   }

   @Override
   public final r c() {
      switch(this.mode) {
      case 0:
         // In mode 0 extra holds the result of H on the body, so this cast succeeds only when that
         // result is an n_2.
         return (n_2)this.extra;
      default:
         return (r)this.payload;
      }
   }

   @Override
   public final ls.b_2 d() {
      // From here to the end, both branches return the same field, so mode has no effect on d, e,
      // f, g or the coroutine context.
      switch(this.mode) {
      case 0:
         return this.attributes;
      default:
         return this.attributes;
      }
   }

   @Override
   public final ls.b_2 e() {
      switch(this.mode) {
      case 0:
         return this.attributesAlt;
      default:
         return this.attributesAlt;
      }
   }

   @Override
   public final z_2 f() {
      switch(this.mode) {
      case 0:
         return this.method;
      default:
         return this.method;
      }
   }

   @Override
   public final y_2 g() {
      switch(this.mode) {
      case 0:
         return this.url;
      default:
         return this.url;
      }
   }

   @Override
   public final at.h_2 getCoroutineContext() {
      switch(this.mode) {
      case 0:
         return this.context;
      default:
         return this.context;
      }
   }
}
