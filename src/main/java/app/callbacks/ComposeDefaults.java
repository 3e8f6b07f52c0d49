/*
 * Holds two shared static instances, each created once at class load with argument 0.
 */
package app.callbacks;

import g1.b3_2;

public abstract class ComposeDefaults {
    public static final b3_2 defaultScope = new b3_2(new ActionKind(0));
    public static final BookDetailSwitchMaps defaultSpec = new BookDetailSwitchMaps(0);
}
