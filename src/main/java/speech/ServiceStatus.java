/*
 * Five shared instances naming speech service states; the class has no fields of its own, so
 * callers use these constants.
 */
package speech;

import io.sentry.config.ValueBase;

public final class ServiceStatus extends ValueBase {
    public static final ServiceStatus READY = new ServiceStatus();
    public static final ServiceStatus SPEAKING = new ServiceStatus();
    public static final ServiceStatus STOPPED = new ServiceStatus();
    public static final ServiceStatus PAUSED = new ServiceStatus();
    public static final ServiceStatus ERROR = new ServiceStatus();
}
