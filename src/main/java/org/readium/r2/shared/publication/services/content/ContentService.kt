package org.readium.r2.shared.publication.services.content

import direction.i0_2

/**
 * Marker interface that adds no members beyond i0_2.
 */
public interface ContentService : i0_2
