/*
 * BaseHttpRequest that fixes the method to POST and passes its URL, API key, b instance and body
 * to the superclass unchanged.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.network.HttpMethod;

public class PostHttpRequest extends BaseHttpRequest {

    public PostHttpRequest(String baseUrl, String apiKey,
                           com.google.firebase.crashlytics.internal.network.b hasher, String body) {
        super(baseUrl, apiKey, hasher, HttpMethod.POST, body);
    }

}
