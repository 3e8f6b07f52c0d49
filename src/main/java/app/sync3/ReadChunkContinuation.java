/*
 * Minimal saved frame for BookStoreHelper.fetchBookByCode, storing only the result and the label.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.core3.BookStoreHelper;

public final class ReadChunkContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final BookStoreHelper owner;

   public ReadChunkContinuation(BookStoreHelper owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the result, sets label's sign bit and hands this frame to fetchBookByCode.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchBookByCode(null, 0L, this);
   }
}
