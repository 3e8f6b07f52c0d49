/*
 * Declares a public interface extending a_2, adding only an empty companion object.
 */
package io.github.zentelin.krdb.dynamic

import xq.a_2

public interface DynamicMutableRealmObject : a_2 {

    public companion object
}
