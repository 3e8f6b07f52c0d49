package events

/** Posted when a protected (DRM) book has to be downloaded again, e.g. after its licence changed. */
class ProtectedBookRedownloadEvent
