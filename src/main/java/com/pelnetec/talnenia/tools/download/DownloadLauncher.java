/*
 * Forwards stored download parameters (url, path, offset, length, timeout and a completion
 * callback) to CommonUtils.ConsentActionButton each time it is invoked with two arguments, the
 * first cast to g1.o_2.
 */
package com.pelnetec.talnenia.tools.download;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.state.CommonUtils;

public final class DownloadLauncher implements Function2 {

   public final int flags;

   public final Function0 onDone;
   public final long timeoutMillis;
   public final String url;
   public final String path;
   public final long offset;
   public final long length;

   public DownloadLauncher(final String url, final String path, final long offset, final long length, final long timeoutMillis, final Function0 onDone, final int flags) {
      this.url = url;
      this.path = path;
      this.offset = offset;
      this.length = length;
      this.timeoutMillis = timeoutMillis;
      this.onDone = onDone;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object obj, Object obj2) {
      g1.o_2 composer = (g1.o_2) obj;
      ((Integer) obj2).getClass();
      // The second argument is only checked for null through getClass and is otherwise ignored.
      // The value passed on is g1.i_2.J applied to flags with its lowest bit set, so flags 6
      // becomes 7 before that call.
      int changed = g1.i_2.J(flags | 1);
      CommonUtils.ConsentActionButton(this.url, this.path, this.offset, this.length, this.timeoutMillis, this.onDone, composer, changed);
      return Unit.INSTANCE;
   }
}
