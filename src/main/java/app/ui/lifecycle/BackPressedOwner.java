/*
 * LifecycleOwner that also exposes an OnBackPressedDispatcher.
 */
package app.ui.lifecycle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

public interface BackPressedOwner extends LifecycleOwner {
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
