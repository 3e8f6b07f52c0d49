/*
 * Abstract base that passes null to its superclass constructor and shares one static VoiceProvider
 * across all subclasses.
 */
package app.network2;

import voice.VoiceProvider;

public abstract class BaseHandler extends at.a_2 {
    public static final VoiceProvider DEFAULT_DISPATCHER = new VoiceProvider();

    protected BaseHandler() {
        super(null);
    }
}
