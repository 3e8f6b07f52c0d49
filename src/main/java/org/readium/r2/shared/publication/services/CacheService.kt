package org.readium.r2.shared.publication.services

import direction.PublicationService

/**
 * Marker interface that adds no members beyond PublicationService.
 */
public interface CacheService : PublicationService
