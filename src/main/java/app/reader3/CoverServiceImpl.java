/*
 * Readium CoverService implementation with no members; all of its behaviour comes from the
 * interface.
 */
package app.reader3;

import org.readium.r2.shared.publication.services.CoverService;

public final class CoverServiceImpl implements CoverService {
}
