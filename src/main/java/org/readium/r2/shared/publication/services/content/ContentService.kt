package org.readium.r2.shared.publication.services.content

import direction.PublicationService

/**
 * Marker interface that adds no members beyond PublicationService.
 */
public interface ContentService : PublicationService
