package app.di.lazy;

/**
 * A handle to a value that is computed on the first {@link #get()} and then returned every time.
 */
public interface Lazy<T> {
    T get();
}
