package speech

/** What the fallback reducer returns for one event: the next state and the effects to carry out. */
internal typealias SpeechTtsResolverOutcome = SpeechTtsFallbackTransition
