/*
 * Immutable value for an itemref: an idref, a linear flag and a list of properties. Equality, hash
 * code and text form all use all three fields.
 */
package app.epub;

import java.util.ArrayList;

import format.CursorColumns;

import ui.layout.HashUtils;

public final class Itemref {
    public final String idref;
    public final boolean linear;
    public final ArrayList properties;

    public Itemref(String idref, boolean linear, ArrayList properties) {
        this.idref = idref;
        this.linear = linear;
        this.properties = properties;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Calls equals on this idref and this properties list, so a null in either field throws
        // NullPointerException here. Lists compare element by element in order.
        return (other instanceof Itemref) && this.idref.equals(((Itemref) other).idref) && this.linear == ((Itemref) other).linear && this.properties.equals(((Itemref) other).properties);
    }

    @Override
    public final int hashCode() {
        // Adds the properties hash to a mix of the idref hash, scaled by 31, with the linear flag,
        // so two itemrefs that are equal also hash equal.
        return this.properties.hashCode() + HashUtils.mix(this.idref.hashCode() * 31, 31, this.linear);
    }

    @Override
    public final String toString() {
        return CursorColumns.builder("Itemref(idref=", this.idref, ", linear=", ", properties=", this.linear).append(this.properties).append(")").toString();
    }
}
