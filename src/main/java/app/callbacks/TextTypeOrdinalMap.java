/*
 * Maps TextType ordinals to switch labels: EditableText to 1, StaticText to 2, anything else to 0.
 * Each write is guarded, so a constant missing at runtime leaves its entry at 0.
 */
package app.callbacks;

public abstract class TextTypeOrdinalMap {

    public static final int[] $SwitchMap$selection$TextType;

    static {
        final int[] ordinals = new int[TextType.values().length];

        try {
            ordinals[TextType.EditableText.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }

        try {
            ordinals[TextType.StaticText.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }

        $SwitchMap$selection$TextType = ordinals;
    }
}
