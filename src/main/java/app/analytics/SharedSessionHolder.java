/*
 * Keeps one shared DispatchHolder, created with argument 1 at class load.
 */
package app.analytics;

import app.holder.DispatchHolder;

public abstract class SharedSessionHolder {
    public static final DispatchHolder sessionFactory = new DispatchHolder(1);
}
