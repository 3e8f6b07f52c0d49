/*
 * Volatile flag plus a copy-on-write callback list; iteration sees a snapshot even while others
 * add listeners.
 */
package app.util9;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public volatile boolean active;
    public final CopyOnWriteArrayList<kotlin.jvm.functions.Function0<kotlin.Unit>> listeners = new CopyOnWriteArrayList<>();

}
