package app.shelf;

import ct.c_2;
import java.util.List;
import java.util.Set;

/**
 * Holds the state of a suspended syncSelection call between resumptions.
 */
public final class ListSetContinuation extends c_2 {

    public final BookshelfViewModel owner;

    public List books;

    public Set ids;

    public int label;

    public Object result;

    public ListSetContinuation(BookshelfViewModel owner, c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit leaves the lower bits of label unchanged.
        label |= Integer.MIN_VALUE;
        return owner.syncSelection(this);
    }
}
