/*
 * Converts between a JSON object and AlterConfigResponse with Moshi. fromJson walks the object's
 * keys, keeps only "raw_config" and builds the value once the object closes, while toJson writes
 * that single key back. Both directions share the options table and the String adapter that the
 * constructor gets from the Moshi instance.
 */
package com.talbetix.data.model.response;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class AlterConfigResponseJsonAdapter extends JsonAdapter {
    public final JsonReader.Options options;
    public final JsonAdapter stringAdapter;

    public AlterConfigResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // Lets selectName report the key as an index: 0 for "raw_config", -1 for anything else.
        this.options = JsonReader.Options.of("raw_config");
        this.stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "rawConfig");
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String rawConfig = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                if (index == 0) {
                    rawConfig = (String) this.stringAdapter.fromJson(reader);
                    // An explicit JSON null fails here, apart from an absent key, which is
                    // reported after the loop; if the key repeats, the last value wins.
                    if (rawConfig == null) {
                        throw Util.unexpectedNull("rawConfig", "raw_config", reader);
                    }
                }
            } else {
                // Unknown keys are skipped with their values, so extra fields do not stop parsing.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        if (rawConfig != null) {
            return new AlterConfigResponse(rawConfig);
        }
        throw Util.missingProperty("rawConfig", "raw_config", reader);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        AlterConfigResponse alterConfigResponse = (AlterConfigResponse) value;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (alterConfigResponse != null) {
            writer.beginObject();
            writer.name("raw_config");
            this.stringAdapter.toJson(writer, alterConfigResponse.rawConfig);
            writer.endObject();
            return;
        }
        // A null value is refused instead of written; callers that may pass null must wrap the
        // adapter as the message says.
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    public String toString() {
        return "GeneratedJsonAdapter(AlterConfigResponse)";
    }
}
