/*
 * Keeps one shared QuoteShareDiagnostics, built once when this class loads.
 */
package app.analytics;


public abstract class SharedMetaHolder {
    public static final QuoteShareDiagnostics metaFactory = new QuoteShareDiagnostics();
}
