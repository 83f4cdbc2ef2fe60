/*
 * Declares a Retrofit interface whose one call GETs /popular, relative to the adapter's endpoint,
 * as a PageList.
 */
package com.solteria.api;

import retrofit.http.GET;

public class Popular {

    public interface PopularClient {

        @GET("/popular")
        PageList popular();
    }
}
