/*
 * Static defaults created once at class load: an EngineVoice wrapping a ReaderLambda3, and a
 * shared DefaultValue.
 */
package app.config;

import app.runtime.EngineVoice;

import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda3;

public abstract class FlingDefaults {
    public static final EngineVoice localProvider;
    public static final DefaultValue defaultValue;

    static {
        ReaderLambda3 lambda = new ReaderLambda3(29);
        localProvider = new EngineVoice(lambda);
        defaultValue = new DefaultValue();
    }
}
