// Stand-in for a Firebase Crashlytics internal (not served): the report JSON parser; skips the
// value read.
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonParser {

    interface JsonReadable {
        Object parse(JsonReader reader) throws IOException;
    }

    static Object parseValue(JsonReader reader) throws IOException {
        reader.skipValue();
        return null;
    }

    static Object readValue(JsonReader reader) throws IOException {
        reader.skipValue();
        return null;
    }
}
