/*
 * Mutable holder whose single field points at a TtsConfig.
 */
package app.reader.model;

import app.speech.TtsConfig;

public final class FontSourceHolder {

    public TtsConfig source;
}
