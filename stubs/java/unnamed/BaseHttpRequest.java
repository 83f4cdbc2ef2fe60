// Stand-in for a Firebase Crashlytics internal (not served): an HTTP request to a Crashlytics
// endpoint; sends nothing.
package unnamed;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

public class BaseHttpRequest {

    public BaseHttpRequest(String baseUrl, String apiKey, com.google.firebase.crashlytics.internal.network.b hasher,
            HttpMethod method, String body) {
    }
}
