package org.readium.r2.shared.publication.services

import direction.i0_2

/**
 * Marker interface that adds no members beyond i0_2.
 */
public interface CacheService : i0_2
