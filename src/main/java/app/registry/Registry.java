/*
 * Keeps a growable item list and a name set derived from the BuiltInEntries and ExtraEntries
 * entries.
 */
package app.registry;

import java.util.ArrayList;
import java.util.Set;

import ws.j0_2;
import ws.q_2;

public final class Registry {
    public final ArrayList items = new ArrayList();
    public final Set names = q_2.b1(j0_2.G(BuiltInEntries.entries, (Iterable) ExtraEntries.entries));
}
