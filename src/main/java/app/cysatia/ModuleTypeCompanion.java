package app.cysatia;

import app.logging.LogLevel2;

/**
 * The companion of {@link ModuleType}.
 */
public final class ModuleTypeCompanion {

    /**
     * The log level that selecting only [type] asks for, the level its log mode uses: Network INFO
     * (NetworkOnly), Analytics and Cft DEBUG (AnalyticsOnly, CftOnly); Core, which only the Verbose
     * mode shows in full, VERBOSE.
     */
    public LogLevel2 levelOf(ModuleType type) {
        switch (type) {
            case Network:
                return LogLevel2.INFO;
            case Analytics:
            case Cft:
                return LogLevel2.DEBUG;
            default:
                return LogLevel2.VERBOSE;
        }
    }
}
