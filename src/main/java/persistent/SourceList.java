package persistent;

/**
 * A list read by index, as a view over it (SubListView) needs it.
 */
public interface SourceList {
    int getSize();

    Object get(int index);
}
