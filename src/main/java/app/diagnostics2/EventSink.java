package app.diagnostics2;

import app.util11.DispatchFunction;

import kotlin.jvm.functions.Function1;

public interface EventSink {

    // Bits in flags mark which arguments fall back to their defaults.
    static void logWithDefaults(EventSink eventSink, String message, ReportType reportType, LogLevel2 logLevel, long logTimeNs, DiagnosticContext context, Function1 block, int flags) {
        // Bit 2 defaults the type to EVENT, bit 4 the level to INFO and bit 8 the time to 0. Bit
        // 16 gives a fresh context and bit 32 a default block. Bit 1 is never read. Example: flags
        // 6 keeps the time, context and block.
        ReportType reportType2 = (flags & 2) != 0 ? ReportType.EVENT : reportType;
        LogLevel2 logLevel2 = (flags & 4) != 0 ? LogLevel2.INFO : logLevel;
        long time = (flags & 8) != 0 ? 0L : logTimeNs;
        DiagnosticContext context2 = (flags & 16) != 0 ? new DiagnosticContext(null, null, null, null, 0L, null, 0L, null, 511) : context;
        if ((flags & 32) != 0) {
            block = new DispatchFunction(3);
        }
        eventSink.log(message, reportType2, logLevel2, time, context2, block);
    }

    void captureWithContext(String message, DiagnosticContext diagnosticContext, Function1 block);

    boolean getEnabled();

    void log(String message, ReportType reportType, LogLevel2 logLevel2, long logTimeNs, DiagnosticContext diagnosticContext, Function1 block);
}
