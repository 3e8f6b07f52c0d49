/*
 * Immutable holder that passes one PackageManager reference around as a single value.
 */
package app.sso;

import android.content.pm.PackageManager;

public final class PackageManagerHolder {
    public final PackageManager packageManager;

    public PackageManagerHolder(PackageManager packageManager) {
        this.packageManager = packageManager;
    }
}
