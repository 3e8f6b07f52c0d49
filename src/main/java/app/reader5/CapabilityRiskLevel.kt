package app.reader5

/**
 * What a [PublicationProfile]'s classification rests on (logged as e_classify_source): the layout
 * declared in the package metadata, a scan of the content documents, or the default used when
 * neither gave an answer (scan timed out or incomplete, see [PublicationEvidence]).
 */
enum class CapabilityRiskLevel {
    METADATA,
    CONTENT_SCAN,
    FALLBACK,
}
