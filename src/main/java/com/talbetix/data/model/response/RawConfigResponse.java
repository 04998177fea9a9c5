/*
 * Immutable value of three required strings and an int version, mapped to the single-letter JSON
 * keys "l", "m", "p" and "v". equals, hashCode and toString all use the four fields in that order,
 * and copy builds a fresh instance through the same null checks.
 */
package com.talbetix.data.model.response;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true, generator = "hand-written")
public final class RawConfigResponse {
    public final String link;
    public final String mirror;
    public final String path;
    public final int version;

    public RawConfigResponse(@Json(name = "l") String link, @Json(name = "m") String mirror, @Json(name = "p") String path, @Json(name = "v") int version) {
        // Each null check reports the short key name, so a null link fails naming "l".
        Intrinsics.checkNotNullParameter(link, "l");
        Intrinsics.checkNotNullParameter(mirror, "m");
        Intrinsics.checkNotNullParameter(path, "p");
        this.link = link;
        this.mirror = mirror;
        this.path = path;
        this.version = version;
    }

    public int hashCode() {
        // Combines the fields with the multiply-by-31 scheme; for example link "a" (97), mirror
        // "b" (98), path "c" (99) and version 1 give ((97*31+98)*31+99)*31+1 = 2986975. The
        // strings are never null here, so no null guard is needed.
        return ((this.link.hashCode() * 31 + this.mirror.hashCode()) * 31 + this.path.hashCode()) * 31 + this.version;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("RawConfigResponse(l=");
        sb.append(this.link);
        sb.append(", m=");
        sb.append(this.mirror);
        sb.append(", p=");
        sb.append(this.path);
        sb.append(", v=");
        sb.append(this.version);
        sb.append(")");
        return sb.toString();
    }

    public final RawConfigResponse copy(@Json(name = "l") String link, @Json(name = "m") String mirror, @Json(name = "p") String path, @Json(name = "v") int version) {
        Intrinsics.checkNotNullParameter(link, "l");
        Intrinsics.checkNotNullParameter(mirror, "m");
        Intrinsics.checkNotNullParameter(path, "p");
        return new RawConfigResponse(link, mirror, path, version);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RawConfigResponse)) {
            return false;
        }
        RawConfigResponse rawConfigResponse = (RawConfigResponse) other;
        // The strings are compared by value and the version as a primitive.
        return Intrinsics.areEqual(this.link, rawConfigResponse.link) && Intrinsics.areEqual(this.mirror, rawConfigResponse.mirror) && Intrinsics.areEqual(this.path, rawConfigResponse.path) && this.version == rawConfigResponse.version;
    }
}
