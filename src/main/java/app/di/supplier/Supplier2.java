package app.di.supplier;

/**
 * Supplies a value of type T on each {@link #get()}.
 */
public interface Supplier2<T> {
    T get();
}
