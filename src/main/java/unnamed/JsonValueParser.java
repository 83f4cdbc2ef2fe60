/*
 * Stateless singleton JsonReadable that reads whichever JSON value comes next by delegating to
 * JsonParser.readValue.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonValueParser implements JsonParser.JsonReadable {
    private static final JsonValueParser INSTANCE = new JsonValueParser();

    private JsonValueParser() {
    }

    public static JsonParser.JsonReadable getInstance() {
        return INSTANCE;
    }

    @Override // unnamed.JsonParser.JsonReadable
    public Object parse(JsonReader jsonReader) throws IOException {
        return JsonParser.readValue(jsonReader);
    }
}
