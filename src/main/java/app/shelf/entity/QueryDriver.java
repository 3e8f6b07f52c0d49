package app.shelf.entity;

/**
 * Always returns the single ReportProgressEntitySerializer instance.
 */
public final class QueryDriver {
    
    public final lx.b_2 serializer() {
        return ReportProgressEntitySerializer.INSTANCE;
    }
}
