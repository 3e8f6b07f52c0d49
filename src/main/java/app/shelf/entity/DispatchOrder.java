package app.shelf.entity;

/**
 * Always returns the single ReportProgressResponseEntitySerializer instance.
 */
public final class DispatchOrder {
    
    public final lx.b_2 serializer() {
        return ReportProgressResponseEntitySerializer.INSTANCE;
    }
}
