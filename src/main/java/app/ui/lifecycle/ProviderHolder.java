/*
 * Mutable pair holding an arbitrary value and a t1_2 owner.
 */
package app.ui.lifecycle;

import androidx.lifecycle.t1_2;

public final class ProviderHolder {

    public Object value;

    public t1_2 owner;
}
