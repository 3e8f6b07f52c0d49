package stdcollections;

import java.util.AbstractList;

/**
 * Read-only list base whose size comes from getSize().
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractListBase extends AbstractList {

    protected AbstractListBase(int modCount) {
        this.modCount = modCount;
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
