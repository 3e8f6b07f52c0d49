/*
 * Defines a sink for diagnostic events: timestamped events, snapshots and events tagged with
 * report type and level, each with ordered extras. It also takes snapshots and writes raw objects.
 */
package app.diagnostics2;

import java.util.LinkedHashMap;

import app.reader.text.DiagContext;
import app.reader.text.LogLevel2;
import app.reader.text.ReportType;

public interface EventLogger {
    void logEvent(String eventName, long timestamp, LinkedHashMap<String, Object> extrasMap);

    void logSnapshot(String eventName, LinkedHashMap<String, Object> extrasMap);

    void logWithContext(String eventName, ReportType reportType, LogLevel2 level, long timestamp, LinkedHashMap<String, Object> extrasMap);

    Object takeSnapshot(DiagContext diagContext);

    void write(Object obj);
}
