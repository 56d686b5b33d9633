/*
 * Declares one Retrofit GET that checks the server is reachable and returns a string payload
 * inside WebResponse.
 */
package com.callalix.mcc.Network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public interface PingService {

    /// Ping server
    /// @param header define access token
    @Headers("Content-Type: application/json")
    @GET("api/Sync/Ping")
    Call<WebResponse<String>> pingServer(@Header("Authorization")String header);
}
