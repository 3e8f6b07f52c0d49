/*
 * Saved frame for BookStoreHelper.loadResourceDetail, keeping a name string and the last result
 * across a suspension.
 */
package app.sync3;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.core3.BookStoreHelper;

public final class ParseNameContinuation extends ContinuationImpl {
   public String name;
   public Object result;
   public int label;
   public final BookStoreHelper owner;

   public ParseNameContinuation(BookStoreHelper owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   /**
    * Sets the sign bit of label and re-enters loadResourceDetail with this frame.
    */
   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.loadResourceDetail(null, this);
   }
}
