package speech;

/**
 * Three shared, stateless event instances; with no equals defined, code tells them apart by
 * identity.
 */
public final class RecoveryEvent extends SpeechEvent {
    public static final RecoveryEvent IDLE_STATE = new RecoveryEvent();
    public static final RecoveryEvent BUSY_STATE = new RecoveryEvent();
    public static final RecoveryEvent FAILED_STATE = new RecoveryEvent();
}
