package speech;

/**
 * Empty abstract base that lets event types such as RecoveryEvent share one type.
 */
public abstract class SpeechEvent {
}
