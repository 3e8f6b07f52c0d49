/*
 * Wraps one LinkedHashMap and delegates equals, hashCode and toString to it. Two instances are
 * equal when their maps hold equal entries, whatever their insertion order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import java.util.LinkedHashMap;

public final class StylesheetRules {
    public final java.util.LinkedHashMap declarationsById;

    /**
     * Keeps the caller's map itself, so later edits to it change this object's equality and hash.
     */
    public StylesheetRules(java.util.LinkedHashMap declarationsById) {
        this.declarationsById = declarationsById;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return obj instanceof StylesheetRules other && this.declarationsById.equals(other.declarationsById);
    }

    @Override
    public int hashCode() {
        return this.declarationsById.hashCode();
    }

    @Override
    public String toString() {
        return "StylesheetRules(declarationsById=" + this.declarationsById + ")";
    }
}
