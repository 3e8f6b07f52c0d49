package app.config;

/**
 * Takes a scroll delta along one axis and returns the part of it that was consumed.
 */
public interface FloatDecay {
    float consume(float delta);
}
