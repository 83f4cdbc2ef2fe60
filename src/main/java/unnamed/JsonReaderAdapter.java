/*
 * Single shared JsonReadable that hands the reader to JsonParser.parseValue and returns whatever
 * it parses unchanged.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonReaderAdapter implements JsonParser.JsonReadable {

  private static final JsonReaderAdapter INSTANCE = new JsonReaderAdapter();

  private JsonReaderAdapter() {
  }

  public static JsonParser.JsonReadable getInstance() {
    return INSTANCE;
  }

  @Override
  public Object parse(JsonReader reader) throws IOException {
    return JsonParser.parseValue(reader);
  }
}
