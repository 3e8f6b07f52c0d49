package preconditions;

import app.util8.BaseValue;

/**
 * Index and range checks for lists: BaseValue's checks under the names SubListView calls.
 */
public final class ClassConverter {
    private ClassConverter() {
    }

    /** Throws unless 0 <= index < size. */
    public static void checkIndex(int index, int size) {
        BaseValue.checkElementIndex(index, size);
    }

    /** Throws unless 0 <= fromIndex <= toIndex <= size. */
    public static void checkRange(int fromIndex, int toIndex, int size) {
        BaseValue.checkRangeBounds(fromIndex, toIndex, size);
    }
}
