/*
 * Keeps one shared r instance, created with argument 1 at class load.
 */
package app.analytics;

import android.support.v4.media.session.r;

public abstract class SharedRequestHolder {
    public static final r requestFactory = new r(1);
}
