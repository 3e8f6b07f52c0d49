package app.diagnostics2;

import eventlog.EventLog;
import eventlog.EventLogSession;
import eventlog.EventLogSettings;

/** Members of LogStoreProvider that nothing in the app calls (no LogStoreProvider(zh.c_2, zh.c_2) call, nothing uses it
 * as a zh.b_2); moved out unchanged: they are a copy of a Dagger provider and need eventlog.*, zh.* and ts.a_2, which
 * exist nowhere. */
// old header: public final class LogStoreProvider implements zh.b_2 {
final class LogStoreProviderPending {
    public Object settingsProvider;
    public final Object sessionProvider;

    @Override // zh.b_2
    public Object get() {
        // Each call builds a new EventLog from freshly obtained settings and session objects.
        EventLogSettings settings = (EventLogSettings) ((ts.a_2) this.settingsProvider).get();
        EventLogSession session = (EventLogSession) ((zh.c_2) this.sessionProvider).get();
        return new EventLog(settings, session);
    }

    public LogStoreProviderPending(zh.c_2 settingsFactory, zh.c_2 sessionFactory) {
        this.settingsProvider = settingsFactory;
        this.sessionProvider = sessionFactory;
    }
}
