/*
 * Immutable value holding one required string, read from and written to the JSON key "raw_config"
 * by its adapter; equality, hash and text form depend only on that string.
 */
package com.talbetix.data.model.response;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

@JsonClass(generateAdapter = true, generator = "hand-written")
public final class AlterConfigResponse {
    public final String rawConfig;

    public AlterConfigResponse(@Json(name = "raw_config") String rawConfig) {
        // A null argument throws a NullPointerException, so rawConfig is never null, which
        // hashCode relies on.
        Intrinsics.checkNotNullParameter(rawConfig, "rawConfig");
        this.rawConfig = rawConfig;
    }

    public String toString() {
        return "AlterConfigResponse(rawConfig=" + this.rawConfig + ")";
    }

    /**
     * Returns a new instance instead of changing this one, with the same null check.
     */
    public final AlterConfigResponse copy(@Json(name = "raw_config") String rawConfig) {
        Intrinsics.checkNotNullParameter(rawConfig, "rawConfig");
        return new AlterConfigResponse(rawConfig);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof AlterConfigResponse) && Intrinsics.areEqual(this.rawConfig, ((AlterConfigResponse) other).rawConfig);
    }

    public int hashCode() {
        return this.rawConfig.hashCode();
    }
}
