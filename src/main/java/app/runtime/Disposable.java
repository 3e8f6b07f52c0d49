package app.runtime;

/**
 * Something that holds a registration or resource until dispose is called.
 */
public interface Disposable {
    void dispose();
}
