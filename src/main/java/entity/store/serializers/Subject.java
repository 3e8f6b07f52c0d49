package entity.store.serializers;

@lx.i_2
public final class Subject {
    public static final Tag Companion = new Tag();
    public long id;
    public String label;
    public Contributor contributor;
}
