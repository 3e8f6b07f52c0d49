/*
 * Stateless ListItem subtype that is shared through its single INSTANCE.
 */
package app.store.list;

public final class EmptyAction extends ListItem {
    public static final EmptyAction INSTANCE = new EmptyAction();
}
