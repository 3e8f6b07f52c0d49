/*
 * Stores a book List and an id Set for BookshelfViewModel.syncSelection while it is suspended,
 * with the resume label and result.
 */
package app.shelf;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import java.util.List;
import java.util.Set;

public final class ListSetContinuation extends ContinuationImpl {

    public final BookshelfViewModel owner;

    public List books;

    public Set ids;

    public int label;

    public Object result;

    public ListSetContinuation(BookshelfViewModel owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit marks a resumption before syncSelection is called again with this object.
        label |= Integer.MIN_VALUE;
        return owner.syncSelection(this);
    }
}
