/*
 * One shared state object, made by passing 0 to the BaseState constructor.
 */
package app.shelf2;

import app.util7.BaseState;

public final class FallbackShelf extends BaseState {

    public static final FallbackShelf INSTANCE = new FallbackShelf();

    public FallbackShelf() {
        super(0);
    }
}
