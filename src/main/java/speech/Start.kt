/*
 * Wraps one start context as a value whose equality follows that context.
 */
package speech

public data class Start(
    val context: SpeechTtsStartContext,
) : io.sentry.config.ValueBase()
