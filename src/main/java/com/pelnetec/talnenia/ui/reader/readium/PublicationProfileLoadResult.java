/*
 * Immutable result of loading a publication profile: the profile, whether it was a cache hit, how
 * many milliseconds the load took, and the scan volume. Equality compares all four fields, and the
 * hash combines them in the same order.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import ui.layout.HashUtils;
import app.reader5.PublicationProfile;

public final class PublicationProfileLoadResult {
    public final PublicationProfile profile;
    public final boolean cacheHit;
    public final long elapsedMs;
    public final ReaderProfileScanVolume scanVolume;

    public PublicationProfileLoadResult(PublicationProfile publicationProfile, boolean z, long j, ReaderProfileScanVolume readerProfileScanVolume) {
        this.profile = publicationProfile;
        this.cacheHit = z;
        this.elapsedMs = j;
        this.scanVolume = readerProfileScanVolume;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PublicationProfileLoadResult) {
            PublicationProfileLoadResult publicationProfileLoadResult = (PublicationProfileLoadResult) obj;
            // profile and scanVolume are compared with equals, so both must be non-null on this
            // instance when it is compared.
            if (this.profile.equals(publicationProfileLoadResult.profile) && this.cacheHit == publicationProfileLoadResult.cacheHit && this.elapsedMs == publicationProfileLoadResult.elapsedMs && this.scanVolume.equals(publicationProfileLoadResult.scanVolume)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from the profile hash times 31, mixes in cacheHit and then elapsedMs through
        // HashUtils with multiplier 31, and adds the scan volume hash last.
        return this.scanVolume.hashCode() + HashUtils.mixLong(HashUtils.mixBoolean(this.profile.hashCode() * 31, 31, this.cacheHit), 31, this.elapsedMs);
    }

    @Override
    public final String toString() {
        // The text begins with ReaderPublicationProfileLoadResult, not with the class name.
        return "ReaderPublicationProfileLoadResult(profile=" + this.profile + ", cacheHit=" + this.cacheHit + ", elapsedMs=" + this.elapsedMs + ", scanVolume=" + this.scanVolume + ")";
    }
}
