/*
 * Client builder for a Google Play services Api whose buildClient always throws NoSuchMethodError.
 * That is an Error rather than an Exception, so a caller that catches Exception does not stop it,
 * and no client is ever built.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * A client builder which throws when asked to build a client.
 */
final class NoOpClientFactory extends Api.AbstractClientBuilder {

  @Override
  public final Api.Client buildClient(
          Context context,
          Looper looper,
          ClientSettings settings,
          Object apiOptions,
          com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
          com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    throw new NoSuchMethodError();
  }

}
