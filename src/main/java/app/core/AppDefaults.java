/*
 * At class load, merges the BaseDefaults, ExtraDefaults and CustomDefaults values into one
 * insertion-ordered set, and gives each instance its own ProviderHolder built with 0.
 */
package app.core;

import app.security.ProviderHolder;

import defaults.BaseDefaults;
import defaults.CustomDefaults;
import defaults.ExtraDefaults;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppDefaults {
    public final ProviderHolder store = new ProviderHolder(0);

    static {
        // A LinkedHashSet drops duplicates and keeps first-seen order, so a value found in several
        // sources stays where the earliest source put it.
        Set set = new LinkedHashSet<>();
        set.addAll(BaseDefaults.VALUES);
        set.addAll(ExtraDefaults.VALUES);
        set.addAll(CustomDefaults.VALUES);
        // The merged read-only view is created but not kept
        Collections.unmodifiableSet(set);
    }
}
