/*
 * Readium LocatorService implementation with no members; all of its behaviour comes from the
 * interface.
 */
package app.reader3;

import org.readium.r2.shared.publication.services.LocatorService;

public final class LocatorServiceImpl implements LocatorService {
}
