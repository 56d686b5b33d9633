/*
 * Turns a failed Retrofit response's error body into an APIError using the Gson converter of the
 * shared Retrofit instance.
 */
package com.callalix.mcc.Network;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                WebServiceFactory.getRetrofit().responseBodyConverter(APIError.class, new Annotation[0]);

        try {
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            // Only an IOException while reading is caught; it yields an empty APIError instead of
            // propagating.
            return new APIError();
        }
    }
}
