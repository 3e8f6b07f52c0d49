/*
 * Holds shared defaults as static singletons, created once when the class loads: one SpringSpec
 * built by SpringSpecs.spring and one DefaultAnimation.
 */
package app.config;

import androidx.compose.animation.core.SpringSpec;
import app.util11.SpringSpecs;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
    public static final SpringSpec DEFAULT_SPEC = SpringSpecs.spring(7, null);
    public static final DefaultAnimation DEFAULT_ANIMATION = new DefaultAnimation();
}
