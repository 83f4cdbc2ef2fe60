/*
 * Single shared Firebase value encoder that casts its arguments to Boolean and ValueEncoderContext
 * and lets ValueEncoders.encodeBoolean write the value.
 */
package unnamed;

import java.io.IOException;

final class BooleanEncoder implements com.google.firebase.encoders.ValueEncoder {

  private static final BooleanEncoder INSTANCE = new BooleanEncoder();

  private BooleanEncoder() {
  }

  public static com.google.firebase.encoders.ValueEncoder getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Object object, Object context) throws IOException {
    ValueEncoders.encodeBoolean((Boolean)object, (com.google.firebase.encoders.ValueEncoderContext)context);
  }
}
