/*
 * Keeps one shared MultiHolder, created with argument 2 at class load.
 */
package app.analytics;

import app.holder.MultiHolder;

public abstract class SharedDispatchHolder {
    public static final MultiHolder dispatchFactory = new MultiHolder(2);
}
