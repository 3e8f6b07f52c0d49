/*
 * Builds a table once, at class load, from each AnnotationType ordinal to a label from 1 to 7. The
 * array is sized from the enum as loaded, and each store has its own try. A constant missing at
 * run time therefore leaves its slot at 0 instead of stopping class initialisation. Constants not
 * listed here also keep 0.
 */
package app.dispatch3;

public abstract class AnnotationTypeSwitchMap {
    public static final int[] $SwitchMap$app$text$AnnotationType;

    // Maps each annotation type's ordinal to its switch case label.
    static {
        int[] mapping = new int[AnnotationType.values().length];
        try {
            mapping[AnnotationType.Paragraph.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.Span.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.VerbatimTts.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.Url.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.Link.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.Clickable.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[AnnotationType.String.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$text$AnnotationType = mapping;
    }
}
