package app.navigator;

/** A decoration style drawn in one colour, given as an ARGB int. */
public interface TintDecorationStyle {
    int getTint();
}
