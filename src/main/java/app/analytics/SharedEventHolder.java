/*
 * Keeps one shared SpeechServiceHub, created with argument 1 at class load.
 */
package app.analytics;

import app.speech.SpeechServiceHub;

public abstract class SharedEventHolder {
    public static final SpeechServiceHub eventFactory = new SpeechServiceHub(1);
}
