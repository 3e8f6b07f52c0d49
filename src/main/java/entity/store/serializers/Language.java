package entity.store.serializers;

@lx.i_2
public final class Language {
    public static final SubjectCompanion Companion = new SubjectCompanion();
    public String code;
    public String name;
}
