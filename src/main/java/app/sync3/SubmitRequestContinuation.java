/*
 * Saved frame for BookStoreHelper.fetchProductDetail, keeping the Book request and the last result
 * across a suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import entity.store.serializers.Book;
import app.core3.BookStoreHelper;

public final class SubmitRequestContinuation extends ContinuationImpl {
   public Object result;
   public Book request;
   public int label;
   public final BookStoreHelper owner;

   public SubmitRequestContinuation(BookStoreHelper owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Stores the resumed value, sets label's sign bit and passes this frame back to
    * fetchProductDetail.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.fetchProductDetail(null, this);
   }
}
