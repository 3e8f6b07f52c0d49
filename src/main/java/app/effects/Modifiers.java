/*
 * Adds an effect to a modifier chain by appending, through then, an ElementWrapper that carries
 * the given stage.
 */
package app.effects;

import app.modifier.Modifier2;

public abstract class Modifiers {
    public static final Modifier2 withEffect(Modifier2 modifier, Stage stage) {
        return modifier.then(new ElementWrapper(stage));
    }
}
