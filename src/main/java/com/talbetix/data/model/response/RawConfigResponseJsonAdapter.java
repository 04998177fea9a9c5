/*
 * Reads and writes RawConfigResponse as a JSON object keyed "l", "m", "p" and "v" through Moshi.
 * fromJson collects each field into a nullable local while scanning keys in any order, then checks
 * that all four arrived before calling the constructor; toJson writes the four keys in a fixed
 * order. The constructor builds the options table and the String and int adapters once, and both
 * directions share them, with one String adapter serving all three text fields.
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

public final class RawConfigResponseJsonAdapter extends JsonAdapter {
    public final JsonReader.Options options;
    public final JsonAdapter stringAdapter;
    public final JsonAdapter intAdapter;

    public RawConfigResponseJsonAdapter(Moshi moshi) {
        Intrinsics.checkNotNullParameter(moshi, "moshi");
        // The option order sets the indexes selectName returns: 0 "l", 1 "m", 2 "p", 3 "v", and -1
        // for any other key.
        this.options = JsonReader.Options.of("l", "m", "p", "v");
        EmptySet noAnnotations = EmptySet.INSTANCE;
        this.stringAdapter = moshi.adapter(String.class, noAnnotations, "l");
        this.intAdapter = moshi.adapter(Integer.TYPE, noAnnotations, "v");
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "reader");
        reader.beginObject();
        String path = null;
        String mirror = null;
        String link = null;
        // Version is boxed so null can mean "not seen yet"; a plain int could not tell a missing
        // key from a real 0.
        Integer version = null;
        while (reader.hasNext()) {
            int index = reader.selectName(this.options);
            if (index != -1) {
                // The nested checks dispatch on the index: 3 reads version, 2 path, 1 mirror and 0
                // link. A key seen twice overwrites the earlier value.
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index == 3) {
                                Integer readVersion = (Integer) this.intAdapter.fromJson(reader);
                                // An explicit null is refused at once, while an absent key is
                                // caught only after the object ends.
                                if (readVersion == null) {
                                    throw Util.unexpectedNull("v", "v", reader);
                                }
                                version = readVersion;
                            }
                        } else {
                            String readPath = (String) this.stringAdapter.fromJson(reader);
                            if (readPath == null) {
                                throw Util.unexpectedNull("p", "p", reader);
                            }
                            path = readPath;
                        }
                    } else {
                        String readMirror = (String) this.stringAdapter.fromJson(reader);
                        if (readMirror == null) {
                            throw Util.unexpectedNull("m", "m", reader);
                        }
                        mirror = readMirror;
                    }
                } else {
                    String readLink = (String) this.stringAdapter.fromJson(reader);
                    if (readLink == null) {
                        throw Util.unexpectedNull("l", "l", reader);
                    }
                    link = readLink;
                }
            } else {
                // Unrecognised keys are skipped with their values, so extra fields are tolerated.
                reader.skipName();
                reader.skipValue();
            }
        }
        reader.endObject();
        // Missing fields are checked in the order l, m, p, v, so only the first absent one is
        // reported; an object holding only "m" fails on "l".
        if (link == null) {
            throw Util.missingProperty("l", "l", reader);
        }
        if (mirror == null) {
            throw Util.missingProperty("m", "m", reader);
        }
        if (path == null) {
            throw Util.missingProperty("p", "p", reader);
        }
        if (version != null) {
            return new RawConfigResponse(link, mirror, path, version.intValue());
        }
        throw Util.missingProperty("v", "v", reader);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        RawConfigResponse rawConfigResponse = (RawConfigResponse) value;
        Intrinsics.checkNotNullParameter(writer, "writer");
        if (rawConfigResponse != null) {
            writer.beginObject();
            writer.name("l");
            this.stringAdapter.toJson(writer, rawConfigResponse.link);
            writer.name("m");
            this.stringAdapter.toJson(writer, rawConfigResponse.mirror);
            writer.name("p");
            this.stringAdapter.toJson(writer, rawConfigResponse.path);
            writer.name("v");
            // The int is boxed to pass through the generic int adapter.
            this.intAdapter.toJson(writer, Integer.valueOf(rawConfigResponse.version));
            writer.endObject();
            return;
        }
        // Null is refused instead of written as JSON null; wrapping the adapter with nullSafe
        // allows it.
        throw new NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.");
    }

    public String toString() {
        return "GeneratedJsonAdapter(RawConfigResponse)";
    }
}
