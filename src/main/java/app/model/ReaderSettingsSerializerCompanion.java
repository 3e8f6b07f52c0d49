package app.model;

/**
 * ReaderPosition.Companion; its serializer() waits in ReaderSettingsSerializerCompanionPending.java.
 */
public final class ReaderSettingsSerializerCompanion {
}
