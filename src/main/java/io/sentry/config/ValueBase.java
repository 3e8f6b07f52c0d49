package io.sentry.config;

/**
 * Common base that several unrelated value classes extend (the speech service's events such as
 * speech.NetworkChanged and speech.Start, and the metadata kinds in app.config2). It has no state
 * or behaviour of its own: callers tell the kinds apart by their class.
 */
public abstract class ValueBase {
}
